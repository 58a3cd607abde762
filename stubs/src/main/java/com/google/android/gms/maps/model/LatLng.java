/*
 * Stand-in for com.google.android.gms.maps.model.LatLng (Google Play services maps), which needs
 * the Google Play services app. A point in degrees: latitude clamped to [-90, 90], longitude
 * wrapped into [-180, 180).
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.longitude = -180 <= longitude && longitude < 180 ? longitude : ((longitude - 180) % 360 + 360) % 360 - 180;
        this.latitude = Math.max(-90, Math.min(90, latitude));
    }
}
