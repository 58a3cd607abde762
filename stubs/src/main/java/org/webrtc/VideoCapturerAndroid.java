/*
 * Stand-in for org.webrtc.VideoCapturerAndroid of the libjingle PeerConnection Java API (late
 * 2015); the real library is Android native code that cannot load on a JVM. It opens and releases
 * the android.hardware.Camera picked by its device name ("Camera <i>, Facing ..., Orientation
 * ..."; none or empty = camera 0) and reports to the events handler; frames are not read.
 */
package org.webrtc;

import android.hardware.Camera;

public class VideoCapturerAndroid extends VideoCapturer {

    public interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(int cameraId);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    public interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    private final CameraEventsHandler events;
    private int cameraId;
    private Camera camera;
    private boolean capturing;

    private VideoCapturerAndroid(int cameraId, CameraEventsHandler events) {
        this.cameraId = cameraId;
        this.events = events;
    }

    /** Returns null when the name matches no camera of this device. */
    public static VideoCapturerAndroid create(String name, CameraEventsHandler eventsHandler) {
        int id = 0;
        if (name != null && !name.isEmpty()) {
            id = -1;
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                String facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back";
                if (name.equals("Camera " + i + ", Facing " + facing + ", Orientation " + info.orientation)) id = i;
            }
            if (id == -1) return null;
        }
        return new VideoCapturerAndroid(id, eventsHandler);
    }

    public synchronized void switchCamera(CameraSwitchHandler handler) {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        boolean wasCapturing = capturing;
        stopCapture();
        cameraId = (cameraId + 1) % count;
        if (wasCapturing) startCapture();
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        handler.onCameraSwitchDone(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    synchronized void startCapture() {
        if (capturing) return;
        events.onCameraOpening(cameraId);
        try {
            if (cameraId < Camera.getNumberOfCameras()) camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            events.onCameraError("Could not open camera " + cameraId);
            return;
        }
        capturing = true;
        events.onFirstFrameAvailable();
    }

    @Override
    synchronized void stopCapture() {
        if (!capturing) return;
        capturing = false;
        camera.release();
        camera = null;
        events.onCameraClosed();
    }
}
