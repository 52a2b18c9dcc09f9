/*
 * Gets one device location for a caller. requestLocation registers listeners on whichever of the
 * GPS and network providers are enabled, then starts a timer. The first fix from either listener
 * cancels the timer, goes to the stored LocationCallback and unregisters both listeners. If no fix
 * arrives before the timeout, TimeoutTask unregisters the listeners and reports the newer last
 * known location of the enabled providers, or null. The callback, manager, timer and provider
 * flags are shared fields set by requestLocation, so it must run before stop, the listeners or the
 * task can use them.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.Timer;
import java.util.TimerTask;

public class LocationFinder
{
    private Context context;
    /**
     * Replaced on every request, and every result path reads this field, so a second request sends
     * any pending result to the newer callback.
     */
    private LocationCallback callback;
    /**
     * Provider availability as read at request time; TimeoutTask reuses these flags to decide
     * which last known locations to query.
     */
    private boolean gpsEnabled = false, networkEnabled = false;
    /**
     * Delay before falling back to last known locations; Timer.schedule rejects a negative value
     * with IllegalArgumentException.
     */
    private long timeoutMillis;
    /**
     * Obtained lazily on the first request that passes the permission check, and reused
     * afterwards.
     */
    private LocationManager locationManager;
    /**
     * A new Timer is made for each request that starts listening; cancelling it keeps TimeoutTask
     * from reporting a second result after a listener has already answered.
     */
    private Timer timer;

    public LocationFinder(Context context, long timeout)
    {
        timeoutMillis = timeout;
        this.context = context;
    }

    //the found location is returned through the callback object
    public boolean requestLocation(LocationCallback cb)
    {
        // Either fine or coarse permission is enough; with neither, nothing is registered and the
        // callback is never called.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }

        //save requesting object
        callback = cb;

        //try to get a location from gps and network
        if (locationManager == null)
        {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        if (locationManager != null)
        {
            //get provider availability status
            gpsEnabled = AppUtils.isGpsProviderEnabled(locationManager);
            networkEnabled = AppUtils.isNetworkProviderEnabled(locationManager);

            // With both providers off, false is returned even though the callback has already been
            // stored.
            if (!gpsEnabled && !networkEnabled) return false;

            //kick off
            if (gpsEnabled)
            {
                // Zero minimum time and distance ask for a fix as soon as the provider has one,
                // since only the first is used.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
            }
            if (networkEnabled)
            {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
            }

            //fall back to the last known location after the timeout
            timer = new Timer();
            // The task runs on the Timer's own background thread, so a timeout result can reach
            // the callback on a different thread from the one that made the request.
            timer.schedule(new TimeoutTask(), timeoutMillis);
            // True only means listening has started; the location arrives later through the
            // callback.
            return true;
        }

        return false;
    }

    public void stop()
    {
        // Cancelling first keeps the timeout from firing after the caller has given up.
        if (timer != null) timer.cancel();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        }
    }

    private LocationListener gpsListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // Whichever provider answers first wins: the timer is cancelled before the callback so
            // TimeoutTask cannot report again, then both listeners are removed so no later fix is
            // delivered.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //stop timer so it doesn't finish
                timer.cancel();

                //return location
                callback.onLocationFound(location);

                //clean-up
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(networkListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle)
        {

        }

        @Override
        public void onProviderEnabled(String s)
        {

        }

        @Override
        public void onProviderDisabled(String s)
        {

        }
    };

    private LocationListener networkListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            // Mirrors gpsListener: the first network fix cancels the timer, reaches the callback
            // and unregisters both listeners.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //stop timer so it doesn't finish
                timer.cancel();

                //return location
                callback.onLocationFound(location);

                //clean-up
                locationManager.removeUpdates(this);
                locationManager.removeUpdates(gpsListener);
            }
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle)
        {

        }

        @Override
        public void onProviderEnabled(String s)
        {

        }

        @Override
        public void onProviderDisabled(String s)
        {

        }
    };

    private class TimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            // If permission was revoked before the timeout, the callback still receives null, so
            // every run of the task reports exactly once.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            {
                //clean up
                locationManager.removeUpdates(gpsListener);
                locationManager.removeUpdates(networkListener);

                //try to get a location via last known
                Location gpsLocation = null, networkLocation = null;
                // Only providers that were enabled at request time are queried; the other location
                // stays null.
                if (gpsEnabled) gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (networkEnabled) networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                // With both available, the newer fix by getTime wins. For example, GPS at 1000 ms
                // and network at 2000 ms returns the network fix, and equal times also pick
                // network because the comparison is strict.
                if (gpsLocation != null && networkLocation != null)
                {
                    //return most recent
                    if (gpsLocation.getTime() > networkLocation.getTime())
                        callback.onLocationFound(gpsLocation);
                    else
                        callback.onLocationFound(networkLocation);
                }
                else if (gpsLocation != null)
                {
                    //return gps
                    callback.onLocationFound(gpsLocation);
                }
                else if (networkLocation != null)
                {
                    //return network
                    callback.onLocationFound(networkLocation);
                }
                else
                {
                    //otherwise return null
                    callback.onLocationFound(null);
                }
            }
            else
            {
                //return null
                callback.onLocationFound(null);
            }
        }
    }

    /**
     * Receives the result of requestLocation; onLocationFound may get null when no fix or
     * permission was available, and may be called on the Timer thread.
     */
    public static abstract class LocationCallback
    {
        public abstract void onLocationFound(Location location);
    }
}
