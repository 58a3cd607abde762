/*
 * Stand-in for org.webrtc.VideoRendererGui of the libjingle PeerConnection Java API (late 2015);
 * the real library is Android native code that cannot load on a JVM. It lays out renderer boxes
 * (in percent of the surface) on the given GLSurfaceView without starting any GL: the surface
 * counts as ready at once, so the ready callback is posted to the main thread instead of the GL
 * thread. Nothing is drawn.
 */
package org.webrtc;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VideoRendererGui {
    private static GLSurfaceView surface;
    private static final List<Box> boxes = new ArrayList<Box>();

    /** One renderer's place on the surface. */
    static class Box implements VideoRenderer.Callbacks {
        int x, y, width, height;
        RendererCommon.ScalingType scalingType;
        boolean mirror;

        void setPosition(int x, int y, int width, int height, RendererCommon.ScalingType scalingType, boolean mirror) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.scalingType = scalingType;
            this.mirror = mirror;
        }
    }

    public static synchronized void setView(GLSurfaceView view, Runnable eglContextReadyCallback) {
        surface = view;
        if (eglContextReadyCallback != null) new Handler(Looper.getMainLooper()).post(eglContextReadyCallback);
    }

    public static synchronized VideoRenderer.Callbacks create(int x, int y, int width, int height,
                                                             RendererCommon.ScalingType scalingType, boolean mirror) {
        if (x < 0 || x > 100 || y < 0 || y > 100 || width < 0 || width > 100 || height < 0 || height > 100
                || x + width > 100 || y + height > 100) {
            throw new RuntimeException("Incorrect window parameters.");
        }
        if (surface == null) throw new RuntimeException("Attempt to create yuv renderer before setting GLSurfaceView");
        Box box = new Box();
        box.setPosition(x, y, width, height, scalingType, mirror);
        boxes.add(box);
        return box;
    }

    public static synchronized void update(VideoRenderer.Callbacks renderer, int x, int y, int width, int height,
                                           RendererCommon.ScalingType scalingType, boolean mirror) {
        ((Box) renderer).setPosition(x, y, width, height, scalingType, mirror);
    }

    public static synchronized void dispose() {
        boxes.clear();
        surface = null;
    }
}
