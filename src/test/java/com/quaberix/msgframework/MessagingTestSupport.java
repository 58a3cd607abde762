package com.quaberix.msgframework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.db.AppDatabase;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.ui.call.webrtc.WebSocketManager;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.main.ConversationFragment;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import standin.StandInServer;
import standin.Store;

/**
 * Messaging tests against the stand-in server: {@link #login} signs the app's own session in as a seed user
 * (after resetting the statics an earlier test left), {@link Peer} is a second user on a raw socket ({@link #newPeer}
 * one no other test meets).
 */
public final class MessagingTestSupport {
    /** The main handler of the app (one per test) that reset() last prepared. */
    private static Handler preparedFor;
    public static final String AYSE = "ayse@example.com", MEHMET = "mehmet@example.com", ZEYNEP = "zeynep@example.com";
    private static final String NEW_PEERS = "@new-peer.example";

    /** Logs the app in as userID as its login does and waits until the login and the sync are in the database. */
    public static void login(String userID) throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefUtil.getInstance(app).putString(Consts.KEY_LOGIN_TOKEN, "token-" + userID);
        UserInfo.setUserID(userID);
        SpexMesajSocketClient.getInstance().connect(userID);
        // get_calls is the last of the sync requests; its answer stores UpdateCallsDate
        TestSupport.waitFor(() -> SpexMesajSocketClient.getInstance().isConnected()
                && Utility.isValid(Utility.getString(Consts.KEY_UPDATE_CALLS_DATE)));
    }

    /** Waits until the server has handled all the app sent so far (it answers each socket in order). */
    public static void roundTrip() throws InterruptedException {
        Utility.saveString(Consts.KEY_UPDATE_CALLS_DATE, "");
        UserInfo.sendToSocket(UserInfo.getUpdatedUserCalls());
        TestSupport.waitFor(() -> Utility.isValid(Utility.getString(Consts.KEY_UPDATE_CALLS_DATE)));
    }

    /**
     * Starts the stand-in, closes an earlier test's socket and gives this test's app a fresh client and database;
     * the first time in a test, the screens an earlier test left open stop hearing the parsers.
     */
    public static void reset() throws Exception {
        if (MessageApplication.mainHandler != preparedFor) {
            ChatActivity.isOpen = false;
            MainActivity.isOpen = false;
            MainActivity.instance = null;
            ConversationFragment.isOpen = false;
            CallActivity.isOpen = false;
        }
        preparedFor = MessageApplication.mainHandler;
        StandInServer.startOnce();
        closeAppSockets();
        Field instance = SpexMesajSocketClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MessageApplication.isBackground = false;
        MessageApplication.jwtToken = "";
        MessageApplication.log = ""; // the app's log only grows, by a copy of itself at each entry
        UserInfo.myContact = null;
        UserInfo.pushToken = null;
        if (UserInfo.database != null) UserInfo.database.close();
        AppDatabase.context = RuntimeEnvironment.getApplication();
        UserInfo.database = AppDatabase.getInstance(true);
    }

    /** Closes the app's message and call sockets, so that they don't reconnect. */
    private static void closeAppSockets() {
        try {
            SpexMesajSocketClient old = SpexMesajSocketClient.getInstance();
            old.socketConnectionListener = null;
            UserInfo.myUserID = null; // no reconnect after this close
            if (old.webSocketClient != null) old.webSocketClient.closeBlocking();
            // the call signaling socket an earlier login opened (SpexMesajSocketClient.joinCalls), without its 5 s reconnect
            Field signaling = WebRtcClient.class.getDeclaredField("webSocketManager");
            signaling.setAccessible(true);
            WebSocketManager manager = (WebSocketManager) signaling.get(null);
            if (manager != null && manager.getSocket() != null) {
                manager.getSocket().closeBlocking();
                Field handler = WebSocketManager.class.getDeclaredField("mainHandler");
                handler.setAccessible(true);
                ((Handler) handler.get(manager)).removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user of the server's that no other test has written to, with a fresh name (see forgetNewPeers). */
    public static Peer newPeer(String name) throws Exception {
        String id = "p" + System.nanoTime() + NEW_PEERS;
        Store.get().addUser(id, "pw", name);
        return new Peer(id);
    }

    /** After a test with new peers: the server forgets them and their messages, so other tests meet the seed's users only. */
    public static void forgetNewPeers() {
        Store store = Store.get();
        synchronized (store) {
            store.users.keySet().removeIf(id -> id.endsWith(NEW_PEERS));
            store.messages.values().removeIf(m -> m.from.endsWith(NEW_PEERS) || String.valueOf(m.to).endsWith(NEW_PEERS));
        }
    }

    /** Picks the item of the popup menu shown last (it must be offered). */
    public static void pick(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(item).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** A socket of another user on a stand-in server; keeps every JSON packet it receives. */
    public static class Listener extends WebSocketClient implements AutoCloseable {
        private final List<JsonObject> received = new ArrayList<>();

        public Listener(String uri) throws Exception {
            super(new URI(uri));
        }

        /** Takes the first received packet matching condition, waiting for it (the main looper runs meanwhile). */
        public JsonObject await(Predicate<JsonObject> condition) throws InterruptedException {
            JsonObject[] found = new JsonObject[1];
            TestSupport.waitFor(() -> {
                synchronized (received) {
                    for (JsonObject p : received) {
                        if (condition.test(p)) {
                            received.remove(p);
                            found[0] = p;
                            return true;
                        }
                    }
                    return false;
                }
            });
            return found[0];
        }

        /** How many packets received so far match condition. */
        public int count(Predicate<JsonObject> condition) {
            synchronized (received) {
                return (int) received.stream().filter(condition).count();
            }
        }

        @Override
        public void onMessage(String message) {
            synchronized (received) {
                received.add(JsonParser.parseString(message).getAsJsonObject());
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception ex) {
            ex.printStackTrace();
        }
    }

    /** A second user speaking the messaging protocol on its own socket. */
    public static final class Peer extends Listener {
        public final String userID;

        /** Connects and logs in as userID (lenient token), waiting for the server's answer; hears what comes after. */
        public Peer(String userID) throws Exception {
            super(Consts.WS_ADDRESS);
            // an earlier test's app socket would take this test's packets
            if (MessageApplication.mainHandler != preparedFor) reset();
            this.userID = userID;
            assertTrue(connectBlocking());
            JsonObject login = packet("set", "login");
            login.addProperty("UserID", userID);
            login.addProperty("Token", "peer-" + userID);
            send(login.toString());
            assertTrue(await(task("result", "login")).get("Success").getAsBoolean());
            // the server sends what it kept for the user (earlier tests' messages and packets) on updated_data, else
            // 3 s after the login: take it now (answered before the next request) and forget it
            send(packet("get", "updated_data"));
            send(packet("get", "get_settings"));
            await(task("result", "get_settings"));
            synchronized (super.received) {
                super.received.clear();
            }
        }

        /** A text message from this user to another user, as the app writes it. */
        public JsonObject message(String to, String body) {
            JsonObject m = packet("message", null);
            m.remove("Task");
            m.addProperty("MessageID", Utility.getRandomID());
            m.addProperty("To", to);
            m.addProperty("Body", body);
            m.addProperty("MessageType", 0);
            m.addProperty("ConversationType", 0);
            m.addProperty("ConversationID", Utility.hashKeyForDisk(userID.compareTo(to) < 0 ? userID + to : to + userID));
            m.addProperty("CreateDate", GsonDateFormatAdapter.sdf.format(new Date()));
            m.addProperty("mv", 1);
            return m;
        }

        /** A packet of this user with Type, Task and From set. */
        public JsonObject packet(String type, String task) {
            JsonObject p = new JsonObject();
            p.addProperty("Type", type);
            p.addProperty("Task", task);
            p.addProperty("From", userID);
            return p;
        }

        public void send(JsonObject packet) {
            send(packet.toString());
        }

        public static Predicate<JsonObject> task(String type, String task) {
            return p -> type.equals(str(p, "Type")) && task.equals(str(p, "Task"));
        }

        public static String str(JsonObject p, String key) {
            return p.has(key) && !p.get(key).isJsonNull() ? p.get(key).getAsString() : null;
        }
    }
}
