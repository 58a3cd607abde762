/*
 * Stand-in for org.webrtc.RendererCommon of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM.
 */
package org.webrtc;

public class RendererCommon {
    /** How a frame is fitted into its box. */
    public enum ScalingType { SCALE_ASPECT_FILL }
}
