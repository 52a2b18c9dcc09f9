// Stand-in for the Google Places SDK (2.x/3.x API) Place.
// Why: the Places SDK is a closed Google service that this build does not use; no place is ever
// made, because the autocomplete stand-in never builds its intent.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place {

    public enum Field {
        /**
         * Only three of the SDK's many fields.
         */
        ID, NAME, LAT_LNG
    }

    public abstract LatLng getLatLng();
}
