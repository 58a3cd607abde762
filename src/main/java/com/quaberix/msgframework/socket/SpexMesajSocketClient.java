/*
 * Keeps one process-wide message socket and routes its traffic. connect builds a fresh Client,
 * whose callbacks feed back into this object: onOpen sends the login, onMessage goes through
 * onPacket, and onClose goes through onClosed. The fields webSocketClient, userID, isLoggedIn and
 * loginRefused are shared between the caller of connect and those callbacks; connect resets them
 * and the callbacks set them. Listener calls, the post-login database work and sync, and the
 * reconnect timer all go through MessageApplication.mainHandler. Callers must wait for
 * onSocketConnectionOpen before send succeeds, because isLoggedIn is only set by the login result.
 */
package com.quaberix.msgframework.socket;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.StarManager;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * The one message socket of the app (one JSON object per text frame). After opening it logs in
 * with the stored login token; once the server accepts, the listener is told and the local data
 * is synchronised. Incoming packets go to the parser of their "Type". A closed socket is reopened
 * after 5 s unless the app is in the background or the login was refused.
 */
public class SpexMesajSocketClient {
    /**
     * In milliseconds: onClosed posts reconnectRunnable this long after a close, so 5000 gives a 5
     * s wait.
     */
    private static final long RECONNECT_DELAY = 5000;
    /**
     * Created lazily by getInstance; it is synchronized so that first calls from two threads get
     * the same object.
     */
    private static SpexMesajSocketClient instance;

    /**
     * Replaced on every connect that gets past its early returns; onClosed compares a closing
     * client against this field to tell the current socket from older ones.
     */
    public WebSocketClient webSocketClient;
    /**
     * May be null; both of its callbacks are posted to the main thread.
     */
    public SpexMesajSocketConnectionListener socketConnectionListener;

    private final MessageParser messageParser = new MessageParser();
    private final InfoParser infoParser = new InfoParser();
    private final ResultParser resultParser = new ResultParser();
    /**
     * Volatile because the socket callbacks write it and callers of isConnected and send read it
     * from other threads.
     */
    private volatile boolean isLoggedIn;
    /**
     * Blocks the automatic reconnect after a refused login until the next connect call resets it.
     */
    private volatile boolean loginRefused;
    /**
     * The user the current socket logs in as; connect compares against it to skip duplicate opens.
     */
    private String userID;

    /**
     * Reconnects with UserInfo.myUserID as it is when the timer fires, not with the userID of the
     * socket that closed. It does nothing once that ID is no longer valid.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if (Utility.isValid(UserInfo.myUserID))
                connect(UserInfo.myUserID);
        }
    };

    public static synchronized SpexMesajSocketClient getInstance() {
        if (instance == null)
            instance = new SpexMesajSocketClient();
        return instance;
    }

    /**
     * Opens the socket for userID. Does nothing in the background or while a socket for the same
     * user is opening or open.
     */
    public synchronized void connect(String userID) {
        if (MessageApplication.isBackground)
            return;
        if (webSocketClient != null) {
            ReadyState state = webSocketClient.getReadyState();
            // A socket still in its handshake (NOT_YET_CONNECTED) counts as active, so a second
            // call during the handshake does not open a parallel socket; CLOSING or CLOSED sockets
            // are simply replaced.
            boolean active = state == ReadyState.OPEN || state == ReadyState.NOT_YET_CONNECTED;
            if (active && userID.equals(this.userID))
                return;
            // For a different user the old socket is closed. Once the field below points to the
            // new socket, onClosed ignores the old one's close and schedules no reconnect for it.
            if (active)
                webSocketClient.close();
        }
        this.userID = userID;
        // Both flags are reset so that a login refused for the previous socket cannot block
        // reconnects of this one, and isConnected stays false until the new login result arrives.
        isLoggedIn = false;
        loginRefused = false;
        try {
            Map<String, String> headers = new HashMap<>();
            // The Authorization header is added only when a JWT is present; otherwise the
            // handshake carries no auth header.
            if (Utility.isValid(MessageApplication.jwtToken))
                headers.put(Consts.KEY_AUTH, Consts.KEY_BEARER + MessageApplication.jwtToken);
            webSocketClient = new Client(new URI(Consts.WS_ADDRESS), headers);
            // Returns at once; the handshake runs on the WebSocket library's own thread, and
            // onOpen follows there.
            webSocketClient.connect();
        } catch (Exception e) {
            // Failures are only logged; no retry is scheduled from here.
            Utility.log("socket connect failed: " + e);
        }
    }

    /**
     * True when the socket is open and the server has accepted the login.
     */
    public boolean isConnected() {
        // isOpen becomes true at onOpen, but isLoggedIn only at an accepted login, so anything
        // sent between the two is refused by send.
        return webSocketClient != null && webSocketClient.isOpen() && isLoggedIn;
    }

    /**
     * Returns false, sending nothing, unless connected.
     */
    public boolean send(String text) {
        if (!isConnected())
            return false;
        try {
            // The socket can close between the check above and this call; the exception that
            // causes is caught below and reported as false.
            webSocketClient.send(text);
            return true;
        } catch (Exception e) {
            Utility.log("socket send failed: " + e);
            return false;
        }
    }

    /**
     * Sends through the client directly instead of send(), because isLoggedIn is still false when
     * onOpen calls this.
     */
    private void sendLogin(WebSocketClient client) {
        JsonObject login = new JsonObject();
        login.addProperty("Type", Consts.VALUE_TYPE_SET);
        login.addProperty("Task", Consts.VALUE_TASK_LOGIN);
        login.addProperty("From", userID);
        login.addProperty("UserID", userID);
        // The token is read from preferences on every open, so a reconnect uses whatever token is
        // stored at that moment.
        login.addProperty("Token", SharedPrefUtil.getInstance(UserInfo.context).getString(Consts.KEY_LOGIN_TOKEN));
        login.addProperty("DeviceType", 2);
        login.addProperty("Version", MessageApplication.getVersionName());
        Utility.log("send -> login " + userID);
        client.send(login.toString());
    }

    private void onPacket(String text) {
        Utility.log("receive <- " + text);
        // Text that is not a JSON object throws here; Client.onMessage catches it, logs it and
        // drops the packet.
        JsonObject packet = JsonParser.parseString(text).getAsJsonObject();
        // A packet without "Type" gets "", which matches no branch, so it is dropped like any
        // unknown type.
        String type = packet.has("Type") ? packet.get("Type").getAsString() : "";
        if (type.contentEquals(Consts.VALUE_TYPE_MESSAGE)) {
            messageParser.parse(UserInfo.gson.fromJson(packet, Message.class));
        } else if (type.contentEquals(Consts.VALUE_TYPE_INFO)) {
            infoParser.parse(packet);
        } else if (type.contentEquals(Consts.VALUE_TYPE_RESULT)) {
            // Only a Result whose Task is the login goes to onLoginResult; every other Result goes
            // to resultParser.
            if (packet.has("Task") && packet.get("Task").getAsString().contentEquals(Consts.VALUE_TASK_LOGIN))
                onLoginResult(packet);
            else
                resultParser.parse(packet);
        }
    }

    /**
     * On success the own contact comes in "Data". The listener runs first on the main thread (it
     * may wipe the database for a new user), then the sync requests are sent.
     */
    private void onLoginResult(JsonObject packet) {
        if (!packet.get("Success").getAsBoolean()) {
            // Set before the close so that onClosed, triggered by that close, sees it and skips
            // the reconnect.
            loginRefused = true;
            Utility.log("socket login refused: " + packet.get("Error"));
            webSocketClient.close();
            return;
        }
        // Set on the socket thread before the post, so the sends made by the listener and by
        // syncAfterLogin pass isConnected.
        isLoggedIn = true;
        // The whole packet is read as a ContactResult; only its Data (the own contact) is used.
        final ResultParser.ContactResult result = UserInfo.gson.fromJson(packet, ResultParser.ContactResult.class);
        if (result.Data != null)
            UserInfo.myContact = result.Data;
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (socketConnectionListener != null)
                    socketConnectionListener.onSocketConnectionOpen();
                if (result.Data != null)
                    UserInfo.database.contactModel().insertContact(result.Data);
                else if (UserInfo.myContact == null)
                    UserInfo.myContact = UserInfo.database.contactModel().getContactById(userID);
                // joinCalls needs UserInfo.myContact, so it runs after the contact has been set or
                // loaded above.
                joinCalls();
                syncAfterLogin();
            }
        });
    }

    /**
     * Joins the call signaling once per process as the signed-in user's contact (when calls are on).
     */
    private void joinCalls() {
        SystemWebRTCObject calls = MessageApplication.systemWebRTCObject;
        // Skipped when calls are off (no object), already joined (webRtcClient set), or no own
        // contact is known.
        if (calls == null || calls.webRtcClient != null || UserInfo.myContact == null)
            return;
        calls.userId = UserInfo.myContact.UserID;
        calls.visibleName = UserInfo.myContact.VisibleName;
        calls.photoURL = UserInfo.myContact.PhotoURL;
        // All three callbacks are empty, so nothing here tracks whether the call connection
        // succeeds.
        calls.connect(UserInfo.context, new SystemWebRTCObject.WebRTCConnectionListener() {
            @Override
            public void onConnectionStart() {
            }

            @Override
            public void onConnectionSuccess() {
            }

            @Override
            public void onConnectionError() {
            }
        });
    }

    private void syncAfterLogin() {
        // Runs in this order on every accepted login: data, settings, stars, calls, then the
        // unsynced messages, and finally star settings when flagged.
        UserInfo.sendToSocket(UserInfo.getUpdatedDataJsonString());
        UserInfo.sendToSocket(UserInfo.getUpdatedUserSettings());
        UserInfo.sendToSocket(UserInfo.getUpdatedUserStars());
        UserInfo.sendToSocket(UserInfo.getUpdatedUserCalls());
        // Messages stored locally but not yet confirmed are sent again in full. The query runs on
        // the main thread.
        for (Message message : UserInfo.database.messageModel().getUnsyncMessages())
            UserInfo.sendToSocket(UserInfo.gson.toJson(message, Message.class));
        // The star settings are resent only when KEY_STARS_SYNC holds "-1"; the default "" skips
        // it.
        if (Utility.getString(Consts.KEY_STARS_SYNC, "").contentEquals("-1"))
            StarManager.sendStarSettings();
    }

    private void onClosed(WebSocketClient client, int code, String reason) {
        Utility.log("socket closed: " + code + " " + reason);
        // A close from a replaced socket must neither clear the current socket's login nor
        // schedule a reconnect.
        if (client != webSocketClient)
            return;
        // Cleared at once, so isConnected is false even before the listener hears of the close.
        isLoggedIn = false;
        MessageApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (socketConnectionListener != null)
                    socketConnectionListener.onSocketConnectionClose();
            }
        });
        if (!MessageApplication.isBackground && !loginRefused && Utility.isValid(UserInfo.myUserID)) {
            // Removing any pending run first leaves at most one reconnect queued, however many
            // closes arrive.
            MessageApplication.mainHandler.removeCallbacks(reconnectRunnable);
            MessageApplication.mainHandler.postDelayed(reconnectRunnable, RECONNECT_DELAY);
        }
    }

    /**
     * Inner class, so its callbacks reach this instance's state and can pass themselves to
     * onClosed for the identity check.
     */
    private class Client extends WebSocketClient {
        Client(URI uri, Map<String, String> headers) {
            super(uri, new Draft_6455(), headers);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The login is always the first frame on a new socket.
            sendLogin(this);
        }

        @Override
        public void onMessage(String message) {
            // The catch keeps a bad packet from escaping into the library's thread; the packet is
            // dropped and the socket stays open.
            try {
                onPacket(message);
            } catch (Exception e) {
                Utility.log("socket packet failed: " + e);
                e.printStackTrace();
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            onClosed(this, code, reason);
        }

        @Override
        public void onError(Exception ex) {
            // Only logged; any reconnect is driven by onClose.
            Utility.log("socket error: " + ex);
        }
    }

    /**
     * Both methods are called on the main thread.
     */
    public interface SpexMesajSocketConnectionListener {
        void onSocketConnectionOpen();

        void onSocketConnectionClose();
    }
}
