// Stand-in for the Google Mobile Ads SDK (play-services-ads, API before v20) AdRequest.
// Why: the ads SDK is a closed Google service that is not used in this build; a request built
// here carries nothing, and every load made with it fails.
package com.google.android.gms.ads;

import android.location.Location;

public final class AdRequest {

    /** The error code every stand-in load reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * Ignores deviceId, which the SDK's builder records as a test device.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public Builder setLocation(Location location) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
