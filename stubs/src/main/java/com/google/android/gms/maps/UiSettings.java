/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps), which needs the
 * Google Play services app. Switches the map's zoom buttons and my-location button.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable onChange;
    boolean zoomControlsEnabled;
    boolean myLocationButtonEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        onChange.run();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }
}
