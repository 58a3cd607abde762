/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer (Google Play services maps), which
 * needs the Google Play services app. The stand-in maps load nothing, so this always succeeds.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, ConnectionResult.SUCCESS. */
    public static int initialize(Context context) {
        return 0;
    }
}
