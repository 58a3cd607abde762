/*
 * Stand-in for org.webrtc.IceCandidate of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

/** One ICE candidate line and the media section (mid and index) it belongs to. */
public class IceCandidate {
    public final String sdpMid;
    public final int sdpMLineIndex;
    public final String sdp;

    public IceCandidate(String sdpMid, int sdpMLineIndex, String sdp) {
        this.sdpMid = sdpMid;
        this.sdpMLineIndex = sdpMLineIndex;
        this.sdp = sdp;
    }
}
