/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps), which needs
 * the Google Play services app. A marker on a GoogleMap of this stand-in: moving it redraws the
 * map. Equal only to itself, like the real one.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private Bitmap iconBitmap;

    /**
     * Made by GoogleMap.addMarker, which passes itself. Not part of the real API, whose constructor
     * is internal too.
     */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        map.refresh();
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.showsInfoWindow(this);
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** Shown by the default info window. */
    public String getTitle() {
        return title;
    }

    /** Shown by the default info window. */
    public String getSnippet() {
        return snippet;
    }

    /** The marker image, or null for the default pin (for the map stand-in; not in the real API). */
    public Bitmap icon(Context context) {
        if (iconBitmap == null && icon != null) iconBitmap = BitmapFactory.decodeResource(context.getResources(), icon.resourceId);
        return iconBitmap;
    }
}
