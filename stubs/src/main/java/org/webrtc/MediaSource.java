/*
 * Stand-in for org.webrtc.MediaSource of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

/** Base of the audio and video sources: a source is live until it is stopped or disposed. */
public class MediaSource {
    public enum State { LIVE, ENDED }

    volatile State state = State.LIVE;

    MediaSource() {
    }

    public State state() {
        return state;
    }
}
