/*
 * Stand-in for org.webrtc.AudioSource of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. No audio is captured.
 */
package org.webrtc;

public class AudioSource extends MediaSource {
    AudioSource() {
    }

    public void dispose() {
        state = State.ENDED;
    }
}
