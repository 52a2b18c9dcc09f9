// Stand-in for Google Play services' GoogleApiAvailability (play-services-base).
// Why: Play services is a closed device service that this build does not use, so the honest
// answer is "missing": 1 is ConnectionResult.SERVICE_MISSING (0 would be SUCCESS).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static GoogleApiAvailability getInstance() {
        return new GoogleApiAvailability();
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Fixed value; the real method checks the device.
        return 1;
    }
}
