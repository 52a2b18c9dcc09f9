// Stand-in for the Google Places SDK (2.x/3.x API) Places.
// Why: the Places SDK is a closed Google service, and the served 6.x releases no longer have
// this API. Nothing is set up; the autocomplete stand-in fails, so the app's own city chooser runs.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    /**
     * Ignores both arguments, unlike the SDK's setup.
     */
    public static void initialize(Context context, String apiKey) {
    }
}
