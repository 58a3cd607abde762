package com.mellatix.application;

import com.google.android.gms.maps.model.LatLng;

/**
 * App-wide values. IMAGE_BASE_URL is set from the settings when the application starts; stored
 * image names are relative to it.
 */
public class Consts {

    public static String IMAGE_BASE_URL = "";

    public static LatLng londonLatLng = new LatLng(51.5074, -0.1278);

    /**
     * Centre of Turkey, for a country-wide view.
     */
    public static LatLng trLatLng = new LatLng(39.0, 35.0);

    public static float zoomLevel = 14;
}
