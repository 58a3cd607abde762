/*
 * Stand-in for org.webrtc.VideoSource of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. It runs its capturer: live while
 * capturing, ENDED after stop(), live again after restart(); dispose() releases the camera.
 */
package org.webrtc;

public class VideoSource extends MediaSource {
    private final VideoCapturer capturer;

    VideoSource(VideoCapturer capturer) {
        this.capturer = capturer;
        if (capturer != null) capturer.startCapture();
    }

    public synchronized void stop() {
        if (capturer != null) capturer.stopCapture();
        state = State.ENDED;
    }

    public synchronized void restart() {
        if (capturer != null) capturer.startCapture();
        state = State.LIVE;
    }

    public void dispose() {
        stop();
    }
}
