package com.quaberix.msgframework.ui.call.webrtc;

/**
 * The media settings of one call, made by CallActivity and handed to WebRtcClient.setListener.
 * WebRtcClient reads the four kept here; the capture size, rate, bitrates, codecs, loopback and
 * CPU overuse detection are taken as given but nothing applies them.
 */
public class PeerConnectionParameters {
    public final boolean videoCallEnabled;
    public final boolean audioCallEnabled;
    public final boolean frontCamera;
    public final boolean videoCodecHwAcceleration;

    public PeerConnectionParameters(boolean videoCallEnabled, boolean audioCallEnabled, boolean frontCamera,
                                    boolean loopback, int videoWidth, int videoHeight, int videoFps,
                                    int videoStartBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                                    int audioStartBitrate, String audioCodec, boolean cpuOveruseDetection) {
        this.videoCallEnabled = videoCallEnabled;
        this.audioCallEnabled = audioCallEnabled;
        this.frontCamera = frontCamera;
        this.videoCodecHwAcceleration = videoCodecHwAcceleration;
    }
}
