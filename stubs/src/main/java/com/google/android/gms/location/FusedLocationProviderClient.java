/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
 * location), which needs the Google Play services app. The location is the device's last known
 * one from Android's LocationManager (LocationServices.lastLocation).
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private final Activity activity;

    FusedLocationProviderClient(Activity activity) {
        this.activity = activity;
    }

    /** Succeeds with the last known location, null when there is none. */
    public Task<Location> getLastLocation() {
        final Location location = LocationServices.lastLocation(activity);
        return new Task<Location>() {
            @Override
            public Task<Location> addOnSuccessListener(final Activity listenerActivity,
                                                       final OnSuccessListener<? super Location> listener) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!listenerActivity.isDestroyed()) listener.onSuccess(location);
                });
                return this;
            }
        };
    }
}
