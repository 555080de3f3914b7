/*
 * Returns the newest last-known fix among the enabled platform providers, ignoring the client
 * argument, or null when no provider has one.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.belteza.common.util.HLApplication;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Play services' fused location provider: the newest last-known fix of the
 * platform's providers.
 */
public class FusedLocationProviderApi {

    @SuppressWarnings("MissingPermission")
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager) HLApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
