/*
 * Tests the messaging socket client under Robolectric against a live message server. Peer objects
 * are other sockets on that server, used to seed or observe server state, while
 * MessagingTestSupport.login signs the app in. Assertions read the app's local database through
 * the static UserInfo. Each test builds all server state before the app connects, so that the
 * app's login sync or resend has something to fetch or deliver. The app's side is the static
 * SpexMesajSocketClient.getInstance() singleton, which the tests reach into directly, down to its
 * webSocketClient field.
 */
package com.quaberix.msgframework.socket;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.StarManager;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SpexMesajSocketClientTest {

    /** After the socket login the sync stores contacts, channels, conversations, settings, stars and calls. */
    @Test
    public void login_syncStoresContactsConversationsSettingsStarsAndCalls() throws Exception {
        // on the server beforehand: Mehmet wrote to Ayşe; Ayşe (another device) starred it, pinned the chat, had a call
        try (Peer mehmet = new Peer(MEHMET); Peer ayseElsewhere = new Peer(AYSE)) {
            JsonObject message = mehmet.message(AYSE, "Merhaba");
            mehmet.send(message);
            // Waits for the server's info reply to the send, so the message exists before the
            // star, pin and call packets below use its IDs.
            mehmet.await(task("info", "md"));
            String messageID = message.get("MessageID").getAsString(), conversationID = message.get("ConversationID").getAsString();
            JsonObject stars = ayseElsewhere.packet("set", "set_stars");
            JsonArray ids = new JsonArray();
            ids.add(messageID);
            stars.add("MessageIDs", ids);
            ayseElsewhere.send(stars);
            JsonObject settings = ayseElsewhere.packet("set", "update_settings");
            // UserSettings is a JSON document carried as a string property. The pin's CreateDate
            // is formatted with the app's own date adapter, so the app can parse it back during
            // sync.
            settings.addProperty("UserSettings", "{\"Pins\":[{\"isGroup\":false,\"UniqueID\":\"" + conversationID + "\",\"CreateDate\":\""
                    + GsonDateFormatAdapter.sdf.format(new Date()) + "\"}],\"Muteds\":[],\"Ringtone\":[]}");
            ayseElsewhere.send(settings);
            String callID = UUID.randomUUID().toString();
            JsonObject call = ayseElsewhere.packet("set", "add_call");
            call.addProperty("CallID", callID);
            call.addProperty("To", MEHMET);
            call.addProperty("CallType", "audio");
            // The call is placed 86,400,000 ms (24 hours) in the past.
            call.addProperty("StartDate", GsonDateFormatAdapter.sdf.format(new Date(System.currentTimeMillis() - 86_400_000)));
            ayseElsewhere.send(call);
            // Waiting for the add_call result means every seeded item is on the server before the
            // app logs in.
            ayseElsewhere.await(task("result", "add_call"));

            MessagingTestSupport.login(AYSE);

            assertEquals(AYSE, UserInfo.myContact.UserID);
            assertEquals("Mehmet Kaya", UserInfo.database.contactModel().getContactVisibleName(MEHMET));
            assertNotNull(UserInfo.database.contactModel().getContactById(ZEYNEP));
            assertNotNull(UserInfo.database.channelModel().getChannel("4b1f6a2e-7c3d-4e8a-9f10-2a5b6c7d8e9f"));
            assertEquals(MEHMET, UserInfo.database.conversationModel().getConversationWithID(conversationID).ContactID);
            assertTrue(UserInfo.database.conversationModel().isPinned(conversationID));
            // Stars are polled, not asserted at once, because they may be stored after login
            // returns; the calls below are polled for the same reason.
            TestSupport.waitFor(() -> UserInfo.database.starModel().isStar(messageID) == 1);
            assertEquals("Merhaba", UserInfo.database.messageModel().getMessageById(messageID).Body);
            // A one-slot array lets the observer lambda hand back the list that the observed calls
            // query delivers.
            List<Call>[] calls = new List[1];
            UserInfo.database.callModel().getCalls().observeForever(list -> calls[0] = list);
            TestSupport.waitFor(() -> calls[0] != null && calls[0].stream().anyMatch(c -> c.CallID.equals(callID)));
        }
    }

    /** A refused socket login tells the listener, leaves the client disconnected and is not retried. */
    @Test
    public void refusedLogin_tellsListener_andIsNotRetried() throws Exception {
        MessagingTestSupport.reset();
        // Replaces the stored login token so that the server refuses the socket login.
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString(Consts.KEY_LOGIN_TOKEN, "");
        UserInfo.setUserID(AYSE);
        SpexMesajSocketClient client = SpexMesajSocketClient.getInstance();
        // Records the most recent connection callback; the wait below ends at the first one
        // received.
        String[] told = new String[1];
        client.socketConnectionListener = new SpexMesajSocketClient.SpexMesajSocketConnectionListener() {
            @Override
            public void onSocketConnectionOpen() {
                told[0] = "open";
            }

            @Override
            public void onSocketConnectionClose() {
                told[0] = "close";
            }
        };
        client.connect(AYSE);
        TestSupport.waitFor(() -> told[0] != null);
        assertEquals("close", told[0]);
        WebSocketClient refused = client.webSocketClient;
        // Runs ten seconds of main-looper time, so any reconnect the client scheduled would fire
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The same client instance afterwards shows that no new connection was opened.
        assertSame(refused, client.webSocketClient);
        assertFalse(client.isConnected());
        assertFalse(client.send("{}"));
    }

    /**
     * After a reconnect the unsynced messages are sent again (the server acks a known one without relaying it twice)
     * and stars saved while offline are sent.
     */
    @Test
    public void reconnect_resendsUnsyncedMessagesOnce_andOfflineStars() throws Exception {
        try (Peer mehmet = new Peer(MEHMET); Peer ayseElsewhere = new Peer(AYSE)) {
            MessagingTestSupport.login(AYSE);
            SpexMesajSocketClient client = SpexMesajSocketClient.getInstance();
            // Closing the underlying socket puts the app offline while its local state stays
            // logged in.
            client.webSocketClient.closeBlocking();
            String conversationID = new Conversation(MEHMET).ConversationID;
            Message offline = new Message(MEHMET, 0, "çevrimdışı", conversationID, 0);
            // Sending fails while offline, so the message is stored below as not yet synced.
            assertFalse(UserInfo.sendToSocket(UserInfo.gson.toJson(offline, Message.class)));
            UserInfo.database.insertMessage(offline);
            StarManager.addStar(offline, true);
            // A star added offline marks the stars sync with "-1"; after the reconnect it must
            // read "1".
            assertEquals("-1", Utility.getString(Consts.KEY_STARS_SYNC));
            // reached the server, but its ack was lost
            Message unacked = new Message(MEHMET, 0, "onay gelmedi", conversationID, 0);
            // Another of Ayşe's sockets delivers this message, so the server knows it while the
            // app's own copy stays unsynced, just as if the ack had been lost.
            ayseElsewhere.send(UserInfo.gson.toJson(unacked, Message.class));
            mehmet.await(p -> unacked.MessageID.equals(str(p, "MessageID")));
            UserInfo.database.insertMessage(unacked);

            // Reconnecting makes the client resend the unsynced messages and the offline stars.
            client.connect(AYSE);
            TestSupport.waitFor(() -> UserInfo.database.messageModel().getMessageById(offline.MessageID).isSync
                    && UserInfo.database.messageModel().getMessageById(unacked.MessageID).isSync);
            mehmet.await(p -> offline.MessageID.equals(str(p, "MessageID")));
            // Waits until the server has handled what the app sent after reconnecting.
            MessagingTestSupport.roundTrip();
            assertEquals("1", Utility.getString(Consts.KEY_STARS_SYNC));
            // The get_stars round trip works as a barrier: any second relay of the unacked message
            // would reach Mehmet before this result.
            mehmet.send(mehmet.packet("get", "get_stars"));
            mehmet.await(task("result", "get_stars"));
            // The earlier await consumed the first relay, so zero left means the resend was not
            // relayed again.
            assertEquals(0, mehmet.count(p -> unacked.MessageID.equals(str(p, "MessageID"))));
            ayseElsewhere.send(ayseElsewhere.packet("get", "get_stars"));
            // The star sent after reconnecting is now stored on the server for Ayşe's account.
            assertTrue(ayseElsewhere.await(task("result", "get_stars")).toString().contains(offline.MessageID));
        }
    }
}
