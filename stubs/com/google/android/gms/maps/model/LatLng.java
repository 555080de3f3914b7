package com.google.android.gms.maps.model;

/**
 * Stand-in for Play services maps' LatLng: a point in degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Stored as given; Play services clamps latitude to -90..90 and wraps longitude into
     * -180..180.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
