/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Play services maps), which needs the
 * Google Play services app. The map is made in onCreate and shown as a plain view (see GoogleMap);
 * getMapAsync calls back on the main thread.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        map = new GoogleMap(getContext());
        addView(map.view(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Nothing to restart: the stand-in map draws whenever it is shown. */
    public void onResume() {
    }

    /** Nothing to stop or release: the stand-in map holds no resources of its own. */
    public void onPause() {
    }

    public void onDestroy() {
    }

    /** Called after onCreate, as the app does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
