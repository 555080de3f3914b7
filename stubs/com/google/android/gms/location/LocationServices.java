package com.google.android.gms.location;

/**
 * Stand-in for Play services' location entry points: the fused provider reads the platform's
 * LocationManager.
 */
public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
