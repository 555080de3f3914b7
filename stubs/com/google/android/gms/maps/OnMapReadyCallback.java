package com.google.android.gms.maps;

/**
 * Stand-in for Play services maps' ready callback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
