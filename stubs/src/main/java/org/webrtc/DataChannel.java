/*
 * Stand-in for org.webrtc.DataChannel of the libjingle PeerConnection Java API (late 2015); the
 * real library is Android native code that cannot load on a JVM. Only the type is used (the
 * observer's onDataChannel); no data channel is ever opened.
 */
package org.webrtc;

public class DataChannel {
    DataChannel() {
    }
}
