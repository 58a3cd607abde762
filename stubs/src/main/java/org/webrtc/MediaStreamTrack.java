/*
 * Stand-in for org.webrtc.MediaStreamTrack of the libjingle PeerConnection Java API (late 2015);
 * the real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

/** A track that can be switched on and off (a disabled audio track sends silence). */
public class MediaStreamTrack {
    final String id;
    private volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
