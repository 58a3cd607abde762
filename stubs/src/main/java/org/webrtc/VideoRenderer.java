/*
 * Stand-in for org.webrtc.VideoRenderer of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. It ties a track to the place its
 * frames would be drawn; this stand-in produces no frames, so Callbacks has no frame method.
 */
package org.webrtc;

public class VideoRenderer {
    /** Where a track's frames go (VideoRendererGui.create gives one per box). */
    public interface Callbacks {
    }

    public VideoRenderer(Callbacks callbacks) {
    }
}
