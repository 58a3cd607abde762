/*
 * Checks that star, pin, mute and ringtone settings are applied locally and sent to the server.
 * AYSE is logged in through the app and receives a message from a newly created peer. The settings
 * are then applied to that message and its conversation through the managers, and the local
 * database is checked. A second Peer connection for AYSE then queries get_settings and get_stars
 * to confirm the server kept each one.
 */
package com.quaberix.msgframework.manager;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /**
     * Runs after each test, whether it passes or fails, and pairs with the newPeer call in the
     * test.
     */
    @After
    public void forget() {
        MessagingTestSupport.forgetNewPeers();
    }

    /** A star, a pin, a mute and a ringtone are saved here and sent; the server hands them to my other device. */
    @Test
    public void starPinMuteRingtone_areSentAndKeptByTheServer() throws Exception {
        // with a new user, as the chat stays muted on the server
        try (Peer pelin = MessagingTestSupport.newPeer("Pelin Ayar"); Peer ayseElsewhere = new Peer(AYSE)) {
            MessagingTestSupport.login(AYSE);
            JsonObject incoming = pelin.message(AYSE, "Yıldızla beni");
            pelin.send(incoming);
            // Delivery from the peer is asynchronous, so this waits for the database row; the
            // lookups on the next two lines depend on it existing.
            TestSupport.waitFor(() -> UserInfo.database.messageModel().getMessageById(str(incoming, "MessageID")) != null);
            Message message = UserInfo.database.messageModel().getMessageById(str(incoming, "MessageID"));
            Conversation conversation = UserInfo.database.conversationModel().getConversation(pelin.userID);

            StarManager.addStar(message, true);
            PinManager.addPin(conversation);
            // The mute ends 3,600,000 ms (one hour) after now, so the isMuted check a few lines
            // below falls inside it.
            MuteManager.mute(conversation, new Date(System.currentTimeMillis() + 3_600_000));
            RingToneForUserManager.sendRingToneForUser(conversation, Uri.parse("content://settings/system/ringtone"));
            assertEquals(1, UserInfo.database.starModel().isStar(message.MessageID));
            assertTrue(PinManager.isPinned(conversation));
            assertTrue(UserInfo.database.conversationModel().getConversation(pelin.userID).isMuted());
            // Adding the star leaves the stored KEY_STARS_SYNC value at "1", as read back through
            // Utility.getString.
            assertEquals("1", Utility.getString(Consts.KEY_STARS_SYNC));
            MessagingTestSupport.roundTrip();

            ayseElsewhere.send(ayseElsewhere.packet("get", "get_settings"));
            // UserSettings comes back as a JSON string inside the result packet, so it is read
            // with str and parsed a second time.
            JsonObject settings = JsonParser.parseString(str(ayseElsewhere.await(task("result", "get_settings")), "UserSettings")).getAsJsonObject();
            // The arrays are matched through toString().contains, so only the presence of the ID
            // or URI is checked, not the shape or order of the entries.
            assertTrue(settings.getAsJsonArray("Pins").toString().contains(conversation.ConversationID));
            assertTrue(settings.getAsJsonArray("Muteds").toString().contains(conversation.ConversationID));
            assertTrue(settings.getAsJsonArray("Ringtone").toString().contains("content://settings/system/ringtone"));
            // Stars are not part of UserSettings and are fetched with a separate get_stars task.
            ayseElsewhere.send(ayseElsewhere.packet("get", "get_stars"));
            JsonObject stars = ayseElsewhere.await(task("result", "get_stars"));
            assertTrue(stars.getAsJsonArray("Stars").toString().contains(message.MessageID));
        }
    }
}
