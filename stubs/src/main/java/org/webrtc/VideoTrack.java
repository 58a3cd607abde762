/*
 * Stand-in for org.webrtc.VideoTrack of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. No frames are decoded here, so
 * there is nothing to hand to the renderers attached to it.
 */
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    VideoTrack(String id) {
        super(id);
    }

    public void addRenderer(VideoRenderer renderer) {
    }

    public void removeRenderer(VideoRenderer renderer) {
    }
}
