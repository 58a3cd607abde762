/*
 * Wraps a WebRtcClient that connects this user to the signaling server and places calls, reporting
 * progress through two listener interfaces. connect builds the client from Config server settings
 * and passes itself as the socket listener, so the client's onConnected or onConnectionError
 * callbacks drive the rest. The static isConnected flag gates call, and waitingOnlinePeerId holds
 * a peer to announce once the connection comes up.
 */
package com.quaberix.msgframework.ui.call.webrtc;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quaberix.msgframework.utils.Config;

public class SystemWebRTCObject implements WebSocketManager.WebSocketConnectionListener {

    private WebRTCConnectionListener listener;
    public WebRtcClient webRtcClient;

    public static String waitingOnlinePeerId = "";

    public String visibleName = "";
    public String photoURL = "";

    public String userId = "";
    public static boolean isConnected = false;
    public static boolean autoReject = false;
    public static boolean autoAccept = false;

    public void connect(Context context, WebRTCConnectionListener listener) {
        // With an empty userId or a null listener nothing happens and no callback fires.
        if (userId.length() > 0 && listener != null) {
            this.listener = listener;
            listener.onConnectionStart();
            webRtcClient = new WebRtcClient(context,
                    Config.stunServerIpPort, Config.turnServerTcpIpPort,
                    Config.turnServerUdpIpPort, Config.turnServerUsername,
                    Config.turnServerPassword, Config.signalingServerIpPort, userId, this);
        }
    }

    @Override
    public void onConnected() {
        isConnected = true;
        // A peer id queued before connecting is sent once, then cleared so it is not sent again.
        if (waitingOnlinePeerId.length() > 0) {
            webRtcClient.online(waitingOnlinePeerId);
            waitingOnlinePeerId = "";
        }
        listener.onConnectionSuccess();
        // Registration comes after the success callback and uses the device's Firebase instance
        // token.
        webRtcClient.register(Config.signalingProjectId, userId, visibleName, FirebaseInstanceId.getInstance().getToken());
    }

    @Override
    public void onConnectionError() {
        isConnected = false;
        listener.onConnectionError();
    }


    public void call(String calleeId, boolean isVideo, WebRTCCallListener listener) {

        // Returns without calling any listener method while not connected.
        if (!isConnected)
            return;

        if (listener != null) {
            listener.onCallStart();
            // Calling one's own id reports onCallError instead of dialing.
            if (calleeId.contentEquals(userId))
                listener.onCallError();
            else {
                webRtcClient.call(calleeId, isVideo);
                listener.onCallSuccess();
            }
        }
    }

    public interface WebRTCCallListener {
        void onCallStart();

        void onCallSuccess();

        void onCallError();
    }

    public interface WebRTCConnectionListener {
        void onConnectionStart();

        void onConnectionSuccess();

        void onConnectionError();
    }
}
