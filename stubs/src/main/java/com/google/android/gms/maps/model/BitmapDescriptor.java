/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Play services maps),
 * which needs the Google Play services app. A marker image: a drawable resource of the app, drawn
 * by the map that shows the marker.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
