/*
 * Stand-in for org.webrtc.AudioTrack of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }
}
