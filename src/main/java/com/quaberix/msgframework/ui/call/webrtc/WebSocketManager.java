/*
 * Keeps one WebSocket connection to a signalling server for a user and turns incoming JSON
 * messages into call actions. The constructor stores its collaborators and calls connect. connect
 * builds a URL carrying the user id, a random token and an MD5-based key, and opens the socket
 * unless the app is flagged as in background. When the socket opens, the command table is filled
 * and the listener is told. Each text message is parsed, may create a peer and start the
 * incoming-call screen, and is then dispatched through that table. Every close schedules a new
 * connect attempt on the main thread five seconds later.
 */
package com.quaberix.msgframework.ui.call.webrtc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.utils.Utility;

import java.net.URI;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.UUID;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    /**
     * Maps a message type to the WebRtcClient command run for it; it is null until the socket
     * first opens and is rebuilt on every open.
     */
    public HashMap<String, WebRtcClient.Command> commandMap;
    private WebSocketClient socket;
    private String ipPort;
    private String userId;
    private WebRtcClient webRtcClient;
    /**
     * Main-thread handler whose only use is posting the delayed reconnect.
     */
    private Handler mainHandler;
    private WebSocketConnectionListener listener;
    private Context context;


    /**
     * onConnected fires from the socket's open callback. onConnectionError fires on every close,
     * after a reconnect has already been scheduled.
     */
    public interface WebSocketConnectionListener {
        void onConnected();

        void onConnectionError();
    }

    /**
     * The connection starts at once, so every field, including the listener that onOpen calls, is
     * assigned before connect runs.
     */
    WebSocketManager(String ipPort, String userId, Context context, WebRtcClient webRtcClient, WebSocketConnectionListener listener) {
        this.context = context;
        this.ipPort = ipPort;
        this.userId = userId;
        this.webRtcClient = webRtcClient;
        this.listener = listener;
        mainHandler = new Handler(Looper.getMainLooper());
        connect();
    }

    /**
     * Returns the MD5 digest of the key's default-charset bytes as 32 lowercase hex digits. If MD5
     * is unavailable it falls back to the decimal String.hashCode, which can carry a leading minus
     * sign.
     */
    public static String hashKeyForDisk(String key) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(key.getBytes());
            cacheKey = bytesToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            cacheKey = String.valueOf(key.hashCode());
        }
        return cacheKey;
    }

    /**
     * Each byte is masked to 0..255 before formatting so negative bytes don't sign-extend, and
     * one-digit values get a leading zero. For example, byte -1 gives "ff" and byte 10 gives "0a",
     * which keeps two characters per byte.
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    /**
     * Builds the sec query value by wrapping the user id between a fixed prefix and suffix and
     * hashing the result, so the value changes only when userId changes.
     */
    private String getSecurityKey() {
        String s = "<SECURITY_KEY_PREFIX>";
        s += userId;
        s += "<SECURITY_KEY_SUFFIX>";
        return hashKeyForDisk(s).toLowerCase();
    }


    public WebSocketClient getSocket() {
        return socket;
    }

    /**
     * Does nothing when the socket is already open or the app is in background. A new client is
     * built only when there is none or the previous one has fully closed, so a socket still in its
     * handshake is left alone. Exceptions from building the URI or connecting are only logged,
     * because reconnects are scheduled only from onClose.
     */
    public void connect() {

        if (socket != null && socket.isOpen()) {
            return;
        }

        // Because the retry calls connect, a close while in background ends the retry chain until
        // something calls connect again.
        if (MessageApplication.isBackground) {
            return;
        }

        if (socket == null || socket.isClosed()) {
            try {
                String url = ipPort + "/peerjs?key=peerjs&id=" + userId + "&token=" + randomToken() + "&sec=" + getSecurityKey();

                // The anonymous subclass forwards text frames to the outer onMessage and only logs
                // binary frames.
                socket = new WebSocketClient(new URI(url), new Draft_6455()) {
                    @Override
                    public void onMessage(String message) {
                        WebSocketManager.this.onMessage(message);
                    }

                    @Override
                    public void onMessage(ByteBuffer message) {
                        super.onMessage(message);
                        Utility.log("" + message);
                    }

                    @Override
                    public void onOpen(ServerHandshake handshake) {
                        Utility.log("You are connected to ChatServer: " + getURI());
                        commandMap = new HashMap<>();
                        commandMap.put("OFFER", new WebRtcClient.OfferReceivedCommand());
                        commandMap.put("NOT_REGISTERED", new WebRtcClient.ExpireReceivedCommand());
                        commandMap.put("TIMEOUT", new WebRtcClient.TimeoutReceivedCommand());
                        commandMap.put("ONLINE", new WebRtcClient.OnlineReceivedCommand());
                        commandMap.put("ANSWER", new WebRtcClient.SetRemoteSDPCommand());
                        commandMap.put("REJECT", new WebRtcClient.CallRejectedCommand());
                        commandMap.put("CANCEL", new WebRtcClient.CallCancelledCommand());
                        commandMap.put("ENDCALL", new WebRtcClient.EndCallCommand());
                        commandMap.put("BUSY", new WebRtcClient.BusyReceivedCommand());
                        commandMap.put("CANDIDATE", new WebRtcClient.AddIceCandidateCommand());
                        listener.onConnected();
                    }

                    @Override
                    public void onClose(int code, String reason, boolean remote) {
                        Utility.log("You have been disconnected from: " + getURI() + "; Code: " + code + " " + reason);
                        // The reconnect is scheduled before the listener hears of the error, and
                        // it runs whether the close came from the server or the client.
                        retryWebSocketConnection();
                        listener.onConnectionError();
                    }

                    @Override
                    public void onError(Exception ex) {
                        Utility.log("Exception occured ...\n" + ex);
                        ex.printStackTrace();
                    }
                };

                socket.connect();
            } catch (Exception ex) {
                Utility.log(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Requires src and type. A payload object is read for every type except EXPIRE, ONLINE and
     * NOT_REGISTERED. Any missing required field throws JSONException, which the outer catch logs,
     * and the rest of the message is dropped.
     */
    private void onMessage(String message) {
        Utility.log("testtest2 -> " + message);
        try {
            JSONObject data = new JSONObject(message);
            String peerId = data.getString("src");
            String type = data.getString("type");

            JSONObject payload = null;
            if (!type.equals("EXPIRE") && !type.equals("ONLINE") && !type.equals("NOT_REGISTERED"))
                payload = data.getJSONObject("payload");

            // An unknown sender is acted on only for OFFER: with a free endpoint it becomes a peer
            // and the incoming-call screen opens, and with none it gets a busy reply. Other types
            // from unknown senders reach the dispatch check with no peer and are ignored.
            if (!WebRtcClient.peers.containsKey(peerId)) {
                int endPoint = webRtcClient.findEndPoint();
                if (type.contentEquals("OFFER") && endPoint != WebRtcClient.MAX_PEER) {
                    String connectionId = "";
                    // Name and photo are read in separate tries so a missing PhotoURL does not
                    // undo the peer. If connectionId is missing, addPeer is skipped, the call
                    // screen still opens, and the later dispatch finds no peer.
                    try {
                        connectionId = payload.getString("connectionId");
                        webRtcClient.addPeer(peerId, endPoint, connectionId);
                        CallActivity.lastVisibleName = payload.getString("VisibleName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        CallActivity.lastPhotoURL = payload.getString("PhotoURL");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Utility.log("testtest3 -> websocket offer startCallActivity");
                    CallActivity.isOpen = true;
                    Intent intent = new Intent(context, CallActivity.class);
                    intent.putExtra("incoming", true);
                    intent.putExtra("peerId", peerId);
                    // getBoolean throws if VideoEnabled is absent, which ends handling before the
                    // activity starts even though the peer was already added.
                    intent.putExtra("videoEnabled", payload.getBoolean("VideoEnabled"));
                    // NEW_TASK is required when starting an activity from a context that may not
                    // be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (type.contentEquals("OFFER")) {
                    webRtcClient.busy(peerId);
                }
            }

            WebRtcClient.Peer peer = WebRtcClient.peers.get(peerId);
            // An OFFER that just created a peer is dispatched here as well, so
            // OfferReceivedCommand runs after the call screen was launched. Types not in the
            // table, such as EXPIRE, are ignored.
            if (peer != null && commandMap.keySet().contains(type)) {
                commandMap.get(type).execute(peer.id, payload);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one connect attempt after 5000 ms. connect returns early when a socket is already open
     * or still connecting, so piled-up retries don't open a second socket.
     */
    private void retryWebSocketConnection() {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                connect();
                System.out.println("*** : retryWebSocketConnection");
            }
        }, 5000);


    }

    /**
     * UUID text is made of 8-4-4-4-12 hex groups, so the first 12 characters include one hyphen.
     * Removing it leaves 11 hex digits: "123e4567-e89b" becomes "123e4567e89".
     */
    public static String randomToken() {
        UUID result2 = UUID.randomUUID();
        return result2.toString().substring(0, 12).replace("-", "");
    }
}
