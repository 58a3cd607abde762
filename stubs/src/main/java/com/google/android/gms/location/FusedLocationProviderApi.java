/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * location), which needs the Google Play services app.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /**
     * The device's last known location, or null when there is none. Throws IllegalStateException
     * when the client is not connected and SecurityException without a location permission.
     */
    Location getLastLocation(GoogleApiClient client);
}
