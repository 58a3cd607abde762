/*
 * Stand-in for org.webrtc.VideoRendererGui of the libjingle PeerConnection Java API (late 2015);
 * the real library is Android native code that cannot load on a JVM. It starts no GL: the surface
 * counts as ready at once, so the ready callback is posted to the main thread instead of the GL
 * thread. Renderer boxes are handed out but nothing is drawn in them.
 */
package org.webrtc;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class VideoRendererGui {
    public static void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        new Handler(Looper.getMainLooper()).post(eglContextReadyCallback);
    }

    /** A box at x, y of width x height percent of the surface. */
    public static VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                 RendererCommon.ScalingType scalingType, boolean mirror) {
        return new VideoRenderer.Callbacks() {
        };
    }

    /** Moves a box; with nothing drawn there is nothing to move. */
    public static void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
                              RendererCommon.ScalingType scalingType, boolean mirror) {
    }

    public static void dispose() {
    }
}
