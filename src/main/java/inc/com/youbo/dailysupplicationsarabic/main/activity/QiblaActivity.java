/*
 * Shows the Qibla direction with two rotating images: a compass turned by the sensor azimuth,
 * corrected for magnetic declination and display rotation, and an arrow turned to the great-circle
 * bearing to Mecca. A location comes from LocationFinder after permission checks (searchLocation,
 * then startLocationSearch, then locationListener). The listener stores the coordinates, builds a
 * GeomagneticField and redraws the arrow, and if a network is available it runs LocationNameTask
 * to reverse-geocode a place name. Each azimuth change animates the compass and then redraws the
 * arrow relative to compassHeading. onResume starts the sensor and searches while positionFound is
 * false, onPause stops both, and the saved-state keys let a recreated activity keep its location.
 */
package inc.com.youbo.dailysupplicationsarabic.main.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.GeomagneticField;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.util.CompassSensor;
import app.util.LocationFinder;
import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import inc.com.youbo.dailysupplicationsarabic.R;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity to display the Qibla direction using the user's location and the phone's sensor data
 */
public class QiblaActivity extends StartupActivity implements CompassSensor.OrientationListener, ActivityCompat.OnRequestPermissionsResultCallback {


    // Mecca coordinates
    private static final double MECCA_LATITUDE = 21.4226693;
    private static final double MECCA_LONGITUDE = 39.8246375;
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to requestLocationPermission.
     */
    private static int permissionRequestCode = 555;
    /**
     * Static, so it is shared by every instance and outlives one activity. It stays null until
     * setCurrentLocation gets a real latitude, and until then no declination is applied.
     */
    private static GeomagneticField geomagneticField;
    /**
     * Time of the previous accuracy callback, used to throttle warning updates to callbacks more
     * than 1000 ms apart.
     */
    private Calendar lastSensorTime = null;
    private ImageView compassImage;
    /**
     * Package-private because QiblaRotationTask formats the bearing with it.
     */
    NumberFormat numberFormat;
    /**
     * False until the first warning update, so azimuth callbacks refresh the warning until then.
     */
    private boolean warningShown = false;
    private TextView recalibrateWarningView;
    /**
     * Holds the negated compass heading, that is, the end angle of the latest compass animation,
     * set when that animation starts. It is the start angle of the next compass animation and the
     * heading that updateQiblaArrow subtracts from the bearing.
     */
    private float compassHeading = 0.0f;
    private CompassSensor compassSensor;
    TextView qiblaValueView;
    private TextView positionNameView;
    ImageView arrowImage;
    /**
     * End angle of the latest arrow animation, written by ArrowStartListener and used as the next
     * animation's start angle.
     */
    float arrowRotation = 0.0f;
    private RelativeLayout warningContainer;
    private View qiblaView;
    private LocationManager locationManager;
    /**
     * Null whenever no search dialog is showing; hideSearchProgress resets it.
     */
    private ProgressDialog searchProgressDialog;
    /**
     * NaN means no position yet. updateQiblaArrow and setCurrentLocation both test latitude for
     * NaN.
     */
    private double latitude = Double.NaN;
    private double longitude = Double.NaN;
    private double altitude = Double.NaN;
    private String positionName = null;
    /**
     * Set only after a non-null fix and saved with the state; while it is false, every onResume
     * starts a new search.
     */
    private boolean positionFound = false;
    /**
     * Built once in onCreate and handed to each new LocationFinder.
     */
    private LocationFinder.LocationCallback locationListener;
    /**
     * Replaced on every startLocationSearch after the previous one is stopped.
     */
    private LocationFinder locationFinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qibla_activity);

        setActionBarElevation();
        setTitle(R.string.title_qibla_activity);

        // Construct UI views
        numberFormat = NumberFormat.getInstance();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        compassImage = findViewById(R.id.image_compass);
        arrowImage = findViewById(R.id.image_arrow);
        qiblaView = findViewById(R.id.qibla_id);
        positionNameView = findViewById(R.id.position_name);
        recalibrateWarningView = findViewById(R.id.recalibrate_device_warning);
        warningContainer = findViewById(R.id.warning_container);
        qiblaValueView = findViewById(R.id.qibla_value);

        // The warning container is visible only when location is unavailable, so a tap opens the
        // system location settings.
        warningContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationManager != null) {
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            }
        });

        // The activity receives both the azimuth and the accuracy callbacks; the sensor runs
        // between onResume and onPause.
        compassSensor = new CompassSensor(this, 60);
        compassSensor.setListener(this);

        // View work in this callback is posted through runOnUiThread, and updateQiblaArrow posts
        // its own work the same way.
        locationListener = new LocationFinder.LocationCallback() {

            @Override
            public void onLocationFound(final Location location) {

                final QiblaActivity activity = QiblaActivity.this;

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always runs first, even for a null location. It clears keep-screen-on
                        // and dismisses the search progress dialog that startLocationSearch opened.
                        hideSearchProgress();
                    }
                });

                if (location != null) {
                    // Stores the fix and rebuilds the declination field before the arrow is
                    // redrawn from it.
                    setCurrentLocation(location.getLatitude(),
                            location.getLongitude(),
                            location.getAltitude());
                    updateQiblaArrow();
                    // Marked found only after the arrow update, so a later onResume does not
                    // search again.
                    positionFound = true;

                    // Any exception from the toast or the name lookup is swallowed; the position
                    // stays found either way.
                    try {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,
                                        getResources().getString(R.string.qibla_found_message),
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        });

                        // The name task reads the fields that setCurrentLocation has just set.
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // Try and obtain the location name
                            new LocationNameTask(
                                    QiblaActivity.this,
                                    QiblaActivity.this.latitude,
                                    QiblaActivity.this.longitude)
                                    .execute();
                        }
                    } catch (Exception ignored) {
                    }
                } else {
                    // positionFound stays false here, so the next onResume tries again.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,
                                    getResources().getString(R.string.position_not_found),
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        };


        // If no fix was saved, the restored latitude is NaN, setCurrentLocation ignores it and
        // updateQiblaArrow draws nothing.
        if (savedInstanceState != null) {
            // Restore values from saved state
            setCurrentLocation(savedInstanceState.getDouble("CURRENT_LAT"),
                    savedInstanceState.getDouble("CURRENT_LNG"),
                    savedInstanceState.getDouble("CURRENT_ALT"));
            updateQiblaArrow();
            positionFound = savedInstanceState.getBoolean("POSITION_FOUND");
            positionName = savedInstanceState.getString("POSITION_NAME");
            showPositionName();
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            final Resources resources = getResources();

            // On a fresh start the warning dialog appears unless the user ticked its checkbox
            // before, which stores false under this key.
            if (prefs.getBoolean("SHOW_WARNING_PREF", true)) {
                // Create the view for the dialog's "Don't show again" checkbox
                final View view = View.inflate(this, R.layout.checkbox, null);
                final CheckBox checkBox = view.findViewById(R.id.checkbox);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if (button == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();

                            // Save how the user wants this dialog to behave the next time around
                            if (checkBox.isChecked()) {
                                prefs.edit().putBoolean("SHOW_WARNING_PREF", false).apply();
                            }
                        }
                    }
                };

                // Show the dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.qibla_warning_box_message)
                        .setTitle(R.string.title_qibla_activity)
                        .setPositiveButton(resources.getString(R.string.dialog_preference_ok), listener)
                        .setView(view);

                builder.show();
            }
        }
        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.qibla_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                // The toast only warns: searchLocation still runs, and it checks permissions
                // first.
                if (!AppUtils.isLocationAvailable(locationManager)) {
                    Toast.makeText(this, getResources().getString(R.string.qibla_no_location_message),
                            Toast.LENGTH_LONG).show();
                }
                searchLocation();
                return true;
            case android.R.id.home:
                try {
                    // Goes back through the normal back handling and falls back to finish if that
                    // throws.
                    onBackPressed();
                } catch (Exception e) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping the search and hiding the progress dialog here also clears keep-screen-on while
        // the activity is not in front.
        compassSensor.stop();
        stopLocationSearch();
        hideSearchProgress();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On a grant nothing is requested here. The search starts from onResume, which calls
        // searchLocation again while positionFound is false.
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked, which is ACCESS_FINE_LOCATION in the order
            // requestLocationPermission asks.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // A denial or any other request code goes to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        compassSensor.start();
        // Rechecked on each resume, so returning from location settings hides or shows the warning
        // at once.
        setWarningVisible(AppUtils.isLocationAvailable(locationManager));

        if (!positionFound) {
            searchLocation();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current location
        outState.putDouble("CURRENT_LAT", this.latitude);
        outState.putDouble("CURRENT_LNG", this.longitude);
        outState.putDouble("CURRENT_ALT", this.altitude);
        outState.putBoolean("POSITION_FOUND", this.positionFound);
        outState.putString("POSITION_NAME", this.positionName);
    }

    @Override
    public void onCompassAccuracyChanged(int accuracy) {

        Calendar now = Calendar.getInstance();
        // The gap is measured from the previous callback, not the previous update. With callbacks
        // at 0, 400 and 1500 ms, the first updates (no earlier time), the second is skipped (400 ≤
        // 1000) and the third updates (1100 > 1000).
        boolean showWarning = this.lastSensorTime == null ||
                (now.getTimeInMillis() - this.lastSensorTime.getTimeInMillis()) > 1000;

        if (showWarning) updateRecalibrateWarning(accuracy);

        this.lastSensorTime = now;
    }

    private void setWarningVisible(boolean locationAvailable) {
        if (locationAvailable) {
            warningContainer.setVisibility(View.GONE);
        } else {
            warningContainer.setVisibility(View.VISIBLE);
        }
    }

    private void updateRecalibrateWarning(int accuracy) {
        // Only unreliable or low accuracy shows the recalibration text; medium and high accuracy
        // hide it.
        if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE ||
                accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)
            recalibrateWarningView.setVisibility(View.VISIBLE);
        else recalibrateWarningView.setVisibility(View.GONE);

        // After the first accuracy update, onAzimuthChanged stops forcing updates and leaves them
        // to onCompassAccuracyChanged.
        warningShown = true;
    }

    @Override
    public void onAzimuthChanged(double azimuthChangedFrom, final int accuracy) {

        if (!warningShown) updateRecalibrateWarning(accuracy);

        // The azimuthChangedFrom argument is not used; the current azimuth is read from the
        // sensor.
        float heading = (float) this.compassSensor.getAzimuth();

        if (geomagneticField != null) {
            // Get the magnetic north correction
            heading += geomagneticField.getDeclination();
        }
        heading = heading + getDisplayRotationDegrees();
        // Java's % keeps the sign, so 350 plus a display rotation of 90 gives 440 % 360 = 80,
        // while -3 stays -3. RotateAnimation accepts negative angles.
        heading %= 360;

        // Set the compass rotation
        final float rotation = heading;

        // The image turns to the negated heading, so with a heading of 80 it ends at -80 and its
        // north mark keeps pointing north.
        RotateAnimation rotateAnimation =
                createRotateAnimation(this.compassHeading, rotation);

        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Update the compass direction
                QiblaActivity.this.compassHeading = -rotation;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        QiblaActivity.this.compassImage.startAnimation(rotateAnimation);
        // The arrow is redrawn on every compass update because its angle depends on
        // compassHeading.
        updateQiblaArrow();
    }

    private int getDisplayRotationDegrees() {
        // Rotation of the device can either be "portrait" (0/180) or "landscape" (90/270)
        final int displayRotation = getWindowManager().getDefaultDisplay().getRotation();

        // Maps the Surface constants to degrees; any other value gives 0.
        switch (displayRotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    private void updateQiblaArrow() {
        // Does nothing until a location exists, so compass updates before the first fix leave the
        // arrow hidden.
        if (!Double.isNaN(this.latitude)) {
            // Calculate the direction of the Qibla
            final float direction = calculateQiblaBearing(
                    this.latitude,
                    this.longitude,
                    MECCA_LATITUDE,
                    MECCA_LONGITUDE);


            // Get the direction of Mecca
            float qiblaDirection = -(this.compassHeading) - direction;

            runOnUiThread(new QiblaRotationTask(this, qiblaDirection, direction));
        }
    }

    /**
     * Static with a WeakReference, so a pending lookup does not keep a finished activity alive;
     * the coordinates are copied at construction.
     */
    static class LocationNameTask extends AsyncTask<Void, Void, String> {

        private double latitude;
        private double longitude;
        private WeakReference<QiblaActivity> activityRef;

        LocationNameTask(QiblaActivity qiblaActivity, double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            activityRef = new WeakReference<>(qiblaActivity);
        }

        @Override
        protected String doInBackground(Void... params) {
            QiblaActivity activity = activityRef.get();
            // The activity may already be collected before the background work starts.
            if (activity == null) {
                return null;
            }
            // The Arabic locale asks the geocoder for names in Arabic.
            Geocoder geocoder = new Geocoder(activity, new Locale("ar"));

            String positionName = null;
            try {
                // At most one address is requested; only the first is read.
                List<Address> addresses = geocoder.getFromLocation(this.latitude, this.longitude, 1);

                if (addresses != null && addresses.size() > 0) {

                    String locality = addresses.get(0).getLocality();
                    if (locality == null) {
                        // Falls back to the administrative area when there is no locality; both
                        // may still be null.
                        locality = addresses.get(0).getAdminArea();
                    }
                    String country = addresses.get(0).getCountryName();

                    // Format the location name from the locality and the country
                    positionName = String.format(
                            activity.getResources().getString(R.string.comma_string),
                            locality, country);
                }
            } catch (IOException ignored) {
            }
            // Null when there is no address or on IOException. showPositionName then leaves the
            // shown name as it was.
            return positionName;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the lookup; the activity may be gone by then, in which
            // case the result is dropped.
            if (activityRef.get() != null) {
                activityRef.get().positionName = result;
                activityRef.get().showPositionName();
            }
        }
    }

    private void stopLocationSearch() {
        if (locationFinder != null) {
            locationFinder.stop();
        }
    }

    private void hideSearchProgress() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The field is reset only when a dialog was showing, and a failing dismiss is ignored.
        if (searchProgressDialog != null && searchProgressDialog.isShowing()) {
            try {
                searchProgressDialog.dismiss();
            } catch (Exception ignored) {
            }
            searchProgressDialog = null;
        }
    }

    /**
     * Calculates the initial great-circle bearing from the user's location to the target.
     *
     * @param userLatitude  The user's current latitude
     * @param userLongitude The user's current longitude
     * @return The bearing to the target from the given current location, in degrees
     */
    private float calculateQiblaBearing(double userLatitude, double userLongitude, double meccaLatitude, double meccaLongitude) {
        userLatitude = Math.toRadians(userLatitude);
        meccaLatitude = Math.toRadians(meccaLatitude);
        double deltaLongitude = Math.toRadians(meccaLongitude - userLongitude);
        // Standard initial bearing: x = cos φ2 · sin Δλ and y = cos φ1 · sin φ2 − sin φ1 · cos φ2
        // · cos Δλ. For a user due north of Mecca, Δλ = 0, so x = 0 and y = sin(φ2 − φ1) is
        // negative, atan2 gives 180, and the bearing is due south.
        double x = Math.cos(meccaLatitude) * Math.sin(deltaLongitude);
        double y = Math.cos(userLatitude) * Math.sin(meccaLatitude) -
                Math.sin(userLatitude) * Math.cos(meccaLatitude) * Math.cos(deltaLongitude);
        double bearing = Math.toDegrees(Math.atan2(x, y));

        // atan2 returns -180 to 180, and this maps it to [0, 360); for example, -45 becomes 315.
        return (float) ((bearing + 360.0) % 360.0);
    }

    RotateAnimation createRotateAnimation(float from, float to) {
        // Rotates to the negated target about the view's center, so callers pass the angle to be
        // negated, not the final screen angle.
        RotateAnimation rotateAnimation = new RotateAnimation(from, -to,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(250L);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        // Fill-after keeps the view at the end angle when the 250 ms animation finishes instead of
        // snapping back.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setFillBefore(true);
        rotateAnimation.setFillEnabled(true);
        return rotateAnimation;
    }


    /**
     * Stores the current location and updates the geomagnetic field used to correct the
     * compass heading for magnetic declination. A NaN latitude is ignored.
     *
     * @param latitude  The current latitude
     * @param longitude The current longitude
     * @param altitude  The current altitude
     */
    private void setCurrentLocation(double latitude, double longitude, double altitude) {
        if (!Double.isNaN(latitude)) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.altitude = altitude;

            // Built for the current time and the float-cast position; onAzimuthChanged reads its
            // declination.
            QiblaActivity.geomagneticField = new GeomagneticField((float) latitude,
                    (float) longitude, (float) altitude, System.currentTimeMillis());
        }
    }

    private void requestLocationPermission() {
        // Both permissions are requested together; the answer arrives in
        // onRequestPermissionsResult with this code.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                permissionRequestCode);
    }

    private void startLocationSearch() {
        // Stops the previous finder first, so only one search is active at a time.
        stopLocationSearch();

        locationFinder = new LocationFinder(QiblaActivity.this, 50000L);

        // The result says whether the request could start. A false result leaves no progress
        // dialog and shows the location warning.
        boolean result = locationFinder.requestLocation(locationListener);

        // A failed request shows the location warning. A successful one shows the search dialog,
        // which hideSearchProgress removes when the callback fires.
        setWarningVisible(result);

        if (result) {
            showSearchProgress();
        }
    }

    private void searchLocation() {
        // Permission is requested only when neither coarse nor fine location is granted; either
        // one lets the search start.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // When the platform says a rationale is due, an indefinite snackbar explains it, and
            // its button makes the request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                final Snackbar snackbar = Snackbar.make(qiblaView, R.string.permission_gps_required_qibla,
                        Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction(R.string.dialog_preference_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocationPermission();
                    }
                });
                snackbar.show();
            } else {
                requestLocationPermission();
            }
        } else {
            startLocationSearch();
        }
    }

    private void showPositionName() {
        // A null name, from a failed or empty lookup, keeps the text already shown.
        if (positionName != null) {
            positionNameView.setText(positionName);
        }
    }

    private void showSearchProgress() {
        // The screen is kept on while searching. hideSearchProgress clears the flag and dismisses
        // this dialog.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A new dialog is made on each call; startLocationSearch calls this only after a
        // successful request.
        searchProgressDialog = new ProgressDialog(this);
        searchProgressDialog.setMessage(getResources().getString(R.string.search_hint));
        searchProgressDialog.show();
    }

}
