/*
 * Turns accelerometer and magnetometer readings into a smoothed compass azimuth in degrees and
 * pushes it to an OrientationListener. Each event stores the latest vector for its sensor; once
 * both are present, a rotation matrix and orientation are computed, the azimuth goes through a
 * moving average that handles the wrap at ±180 degrees, and the result is reported. start() must
 * run before events arrive because it creates the filter, and each start builds a new filter, so
 * smoothing restarts; stop() unregisters both sensors.
 */
package app.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class CompassSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;
    private float[] rotationMatrix;
    private float[] orientation;
    private OrientationListener listener;


    /**
     * Both stay NaN until a first reading is computed, so getAzimuth returns NaN before then.
     */
    private double azimuth = Double.NaN;
    private double smoothedAzimuth = Double.NaN;

    private float[] gravity = null;
    private float[] geomagnetic = null;

    /**
     * Length of the moving-average window; it must be at least 1, since with a zero-length buffer
     * addSample would index past its end.
     */
    private int filterSize;
    private MovingAverage filter;

    public CompassSensor(Context context, int filterSize) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // getRotationMatrix accepts a 9- or 16-element matrix; the 16-element form is used here.
        rotationMatrix = new float[16];
        orientation = new float[3];

        this.filterSize = filterSize;
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (accelerometer != null) {
            // A missing sensor is skipped, and with either one missing no azimuth is ever
            // computed, because both vectors are required.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        if (magnetometer != null) {
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        }

        // A fresh filter on each start discards the previous average.
        filter = new MovingAverage(filterSize);
    }

    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        if (magnetometer != null) {
            sensorManager.unregisterListener(this, magnetometer);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (listener != null) {
            listener.onCompassAccuracyChanged(accuracy);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        final int type = event.sensor.getType();

        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                gravity = event.values;
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                geomagnetic = event.values;
                break;
        }

        if (gravity != null && geomagnetic != null) {
            // Returns false when no matrix can be computed, e.g. near free fall, and then the
            // reading is dropped without any notification.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            if (success) {
                SensorManager.getOrientation(rotationMatrix, orientation);

                // orientation[0] is the azimuth in radians, -π to π. Each sample is shifted by
                // whole turns to lie within 180 degrees of the running average, and the average
                // is wrapped back to -180 to 180 degrees.
                float sample = (float) Math.toDegrees(orientation[0]);
                // With an average of 170 and a sample of -175, round(345 / 360) is 1, so the
                // sample becomes 185 and the average moves across the ±180 seam instead of jumping
                // the other way.
                sample += 360f * Math.round((filter.getAverage() - sample) / 360f);
                filter.addSample(sample);
                azimuth = filter.getAverage();
                // Wraps only the reported value into [-180, 180), while the filter keeps the
                // unwrapped average; e.g. 185 gives floor(365 / 360) = 1 and becomes -175.
                azimuth -= 360.0 * Math.floor((azimuth + 180.0) / 360.0);

                notifyAzimuth(event.accuracy);
            }
        }
    }

    private void notifyAzimuth(int accuracy) {
        // Skips a NaN average; with no listener set, the value is visible only through getAzimuth.
        if (!Double.isNaN(azimuth)) {
            smoothedAzimuth = azimuth;
            if (listener != null)
                listener.onAzimuthChanged(smoothedAzimuth, accuracy);
        }
    }

    public double getAzimuth() {
        return smoothedAzimuth;
    }

    // buffer to store sensor values for calculating the moving average
    private class MovingAverage {
        private float[] buffer;
        private int index;
        private float average;
        private int count;

        private void reset() {
            count = 0;
            index = 0;
            average = 0f;
        }

        private MovingAverage(int size) {
            buffer = new float[size];
            reset();
        }

        float getAverage() {
            return average;
        }

        /**
         * Wraps the ring-buffer index back to 0 after the last slot.
         */
        private int nextIndex(int currentIndex) {
            if (currentIndex + 1 >= buffer.length) {
                return 0;
            }
            return currentIndex + 1;
        }

        private void fillBuffer(float firstInput) {
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = firstInput;
            }
            average = firstInput;
        }

        private void addSample(float sample) {
            // The first sample fills the whole buffer, so the average starts at that value instead
            // of being pulled towards zero by empty slots.
            if (count++ == 0) {
                fillBuffer(sample);
            }
            // The slot being overwritten holds the oldest sample, so its share leaves and the new
            // sample's share enters; e.g. size 4, all slots 10, and a new 14 give 10 + 4 / 4 = 11.
            average += (sample - buffer[index]) / buffer.length;
            buffer[index] = sample;
            index = nextIndex(index);
        }
    }

    public interface OrientationListener {
        void onAzimuthChanged(double azimuth, int accuracy);

        void onCompassAccuracyChanged(int accuracy);
    }
}
