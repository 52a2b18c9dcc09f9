// Stand-in for Google Maps' LatLng (play-services-maps).
// Why: the maps/places SDKs are closed Google services that this build does not use; this is the
// plain value class the Places stand-in names.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        // No clamping or wrapping, unlike the real LatLng.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
