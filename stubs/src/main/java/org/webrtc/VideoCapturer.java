/*
 * Stand-in for org.webrtc.VideoCapturer of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

/** Something a VideoSource can start and stop capturing from. */
public abstract class VideoCapturer {
    abstract void startCapture();

    abstract void stopCapture();
}
