/*
 * Stand-in for org.webrtc.VideoTrack of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. It keeps the renderers attached
 * to it; no frames are decoded here.
 */
package org.webrtc;

import java.util.LinkedList;

public class VideoTrack extends MediaStreamTrack {
    private final LinkedList<VideoRenderer> renderers = new LinkedList<VideoRenderer>();

    VideoTrack(String id) {
        super(id);
    }

    public synchronized void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
