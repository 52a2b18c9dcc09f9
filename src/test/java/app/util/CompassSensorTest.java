/*
 * Feeds a CompassSensor one flat accelerometer reading, then four magnetometer readings whose east
 * component flips sign each time, and checks after every one that the azimuth stays within 2
 * degrees of ±180.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassSensorTest {

    /** Lying flat and facing south, the readings swing between about -179 and 179 degrees. */
    @Test
    public void facingSouthStaysSouthWhenTheReadingsCrossTheTurn() {
        CompassSensor compass = new CompassSensor(RuntimeEnvironment.getApplication(), 4);
        compass.start();
        // Gravity lies only along z, so the device reads as flat; this reading is sent once,
        // before any magnetic one.
        compass.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                new float[]{0f, 0f, 9.81f}).build());
        for (float east : new float[]{0.5f, -0.5f, 0.5f, -0.5f}) {
            compass.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
                    new float[]{east, -40f, -20f}).build());
            // Math.abs puts -179 and 179 on the same side, so each reading passes only when its
            // magnitude lies between 178 and 182.
            assertEquals(180, Math.abs(compass.getAzimuth()), 2);
        }
    }
}
