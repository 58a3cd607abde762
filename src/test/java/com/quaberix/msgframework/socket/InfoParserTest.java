/*
 * Covers socket info packets in both directions while AYSE is logged in through the app. MEHMET,
 * ZEYNEP and new users are raw Peer connections. App-side actions are built as JSON, with the
 * packet and ids helpers or the app's own utilities, and sent through UserInfo.sendToSocket.
 * Peer-side actions go out with Peer.send. Each step then waits for a database effect, read
 * through the stored and role helpers or LiveData, and for the matching packet at the peers. The
 * tests cover three things: a group's lifecycle, typing indicators with their 20 s expiry, and
 * message deletion and chat clearing.
 */
package com.quaberix.msgframework.socket;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Group;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.Participant;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class InfoParserTest {

    /** A group made by the app reaches every member with roles; admin, update, remove, add and leave follow. */
    @Test
    public void group_createAdminUpdateRemoveAddLeave_reachMembersDatabases() throws Exception {
        try (Peer mehmet = new Peer(MEHMET); Peer zeynep = new Peer(ZEYNEP)) {
            MessagingTestSupport.login(AYSE);
            // A random ID gives each run a fresh group.
            String groupID = Utility.getRandomID();
            // as CreateGroupInfoActivity.saveGroup
            JsonObject create = packet("create_group", groupID);
            create.addProperty("Owner", AYSE);
            create.addProperty("GroupName", "Sofra");
            // Gson stores a null passed to add as JsonNull, so PhotoURL is written as an explicit
            // null.
            create.add("PhotoURL", null);
            create.addProperty("GroupDescription", "Pazar");
            // Only the two other users are listed, yet each member later sees 3 participants, so
            // the creator is counted by the time the group reaches them.
            create.add("Participants", ids(MEHMET, ZEYNEP));
            UserInfo.sendToSocket(create.toString());

            // ZEYNEP is the last listed member, so the test waits on her row. role returns -1
            // until the row exists. The test expects role 0 for the creator and 2 for members;
            // later it expects 1 after make-admin and 3 after removal.
            TestSupport.waitFor(() -> role(groupID, ZEYNEP) == 2);
            assertEquals(0, role(groupID, AYSE));
            assertEquals(2, role(groupID, MEHMET));
            Group group = UserInfo.database.groupModel().getGroup(groupID);
            assertEquals("Sofra", group.GroupName);
            assertTrue(group.isActive);
            for (Peer member : new Peer[]{mehmet, zeynep}) {
                // Matching on both Task and GroupID skips any other create_group packet the peer
                // receives.
                JsonObject info = member.await(p -> "create_group".equals(str(p, "Task")) && groupID.equals(str(p.getAsJsonObject("Group"), "GroupID")));
                assertEquals(AYSE, str(info.getAsJsonObject("Group"), "Owner"));
                assertEquals(3, info.getAsJsonObject("Group").getAsJsonArray("Participants").size());
            }

            // as ChatInfoActivity.makeAdmin
            JsonObject admin = packet("group_make_admin", groupID);
            admin.addProperty("UserID", MEHMET);
            UserInfo.sendToSocket(admin.toString());
            TestSupport.waitFor(() -> role(groupID, MEHMET) == 1);
            assertEquals(MEHMET, str(mehmet.await(task("info", "group_make_admin")), "UserID"));

            // The new name is checked twice: in the local group row and in the Data object of
            // ZEYNEP's update_group info.
            UserInfo.updateGroup(groupID, "", "Pazar Sofrası", "Her pazar", 1);
            TestSupport.waitFor(() -> "Pazar Sofrası".equals(UserInfo.database.groupModel().getGroup(groupID).GroupName));
            assertEquals("Pazar Sofrası", str(zeynep.await(task("info", "update_group")).getAsJsonObject("Data"), "GroupName"));

            // as ChatInfoActivity.onSelect: removed by the app, added back by Mehmet (an admin now)
            JsonObject remove = packet("group_remove_participant", groupID);
            remove.add("Participants", ids(ZEYNEP));
            UserInfo.sendToSocket(remove.toString());
            TestSupport.waitFor(() -> role(groupID, ZEYNEP) == 3);
            zeynep.await(task("info", "group_remove_participant"));
            // This change comes from MEHMET's own connection, which works only after the promotion
            // to admin above. The re-added member then receives create_group again.
            JsonObject add = mehmet.packet("set", "group_add_participant");
            add.addProperty("GroupID", groupID);
            add.add("Participants", ids(ZEYNEP));
            mehmet.send(add);
            TestSupport.waitFor(() -> role(groupID, ZEYNEP) == 2);
            zeynep.await(p -> "create_group".equals(str(p, "Task")) && groupID.equals(str(p.getAsJsonObject("Group"), "GroupID")));

            // leaving = removing oneself
            JsonObject leave = packet("group_remove_participant", groupID);
            leave.add("Participants", ids(AYSE));
            UserInfo.sendToSocket(leave.toString());
            TestSupport.waitFor(() -> role(groupID, AYSE) == 3);
            // The first participant must be AYSE, which tells the leave apart from the earlier
            // removal of ZEYNEP, which uses the same task.
            JsonObject left = mehmet.await(p -> "group_remove_participant".equals(str(p, "Task"))
                    && p.getAsJsonArray("Participants").get(0).getAsString().equals(AYSE));
            assertEquals(groupID, str(left, "GroupID"));
        }
    }

    /** Typing reaches the other user both ways; a stop clears it, and without a stop it clears after 20 s. */
    @Test
    public void typing_startStopReachTheOtherUser_andClearsAfter20Seconds() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            MessagingTestSupport.login(AYSE);
            Boolean[] writing = new Boolean[1];
            // observeForever needs no lifecycle owner. The array holds the latest value because a
            // lambda can only capture effectively final locals.
            UserInfo.database.conversationModel().getConversationWriting(MEHMET).observeForever(w -> writing[0] = w);

            JsonObject start = mehmet.packet("set", "start_typing");
            start.addProperty("To", AYSE);
            start.addProperty("isGroup", false);
            mehmet.send(start);
            TestSupport.waitFor(() -> Boolean.TRUE.equals(writing[0]));
            JsonObject stop = mehmet.packet("set", "stop_typing");
            stop.addProperty("To", AYSE);
            stop.addProperty("isGroup", false);
            mehmet.send(stop);
            TestSupport.waitFor(() -> Boolean.FALSE.equals(writing[0]));

            // The same start packet is sent again, this time with no stop after it, to test the
            // timeout.
            mehmet.send(start);
            TestSupport.waitFor(() -> Boolean.TRUE.equals(writing[0]));
            // After 19 s of simulated main-looper time the flag still holds; the extra 1 s below
            // reaches 20 s and clears it, so the timeout runs on the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
            assertTrue(writing[0]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            TestSupport.waitFor(() -> Boolean.FALSE.equals(writing[0]));

            // The reverse direction: the app's typing notice reaches MEHMET as info, with From set
            // to AYSE and isGroup false.
            Utility.sendWritingInfo(MEHMET, "start_typing", false);
            JsonObject typing = mehmet.await(task("info", "start_typing"));
            assertEquals(AYSE, str(typing, "From"));
            assertFalse(typing.get("isGroup").getAsBoolean());
        }
    }

    /** Delete for me stays local, delete for everyone reaches the other side both ways, clear chat reaches my other device. */
    @Test
    public void deleteForMeAndForEveryone_andClearChat() throws Exception {
        // with a new user, as the chat stays cleared on the server
        try (Peer pelin = MessagingTestSupport.newPeer("Pelin Silme"); Peer ayseElsewhere = new Peer(AYSE)) {
            MessagingTestSupport.login(AYSE);
            JsonObject first = pelin.message(AYSE, "bir"), second = pelin.message(AYSE, "iki");
            pelin.send(first);
            pelin.send(second);
            TestSupport.waitFor(() -> stored(str(second, "MessageID")) != null);
            Conversation conversation = UserInfo.database.conversationModel().getConversation(pelin.userID);
            // The app's own message to the new user, so one message exists on each side to delete.
            Message mine = new Message(pelin.userID, 0, "üç", conversation.ConversationID, 0);
            UserInfo.sendToSocket(UserInfo.gson.toJson(mine, Message.class));
            UserInfo.database.insertMessage(mine);
            // Waiting until the peer holds the message makes sure the later deletion refers to a
            // message it already has.
            pelin.await(p -> mine.MessageID.equals(str(p, "MessageID")));

            // Only the message deleted with status 12 reaches the peer as delete_message. The one
            // deleted with 11 is checked only through the history of the other device below.
            Utility.deleteMessages(Collections.singletonList(stored(str(first, "MessageID"))), 11, 0, pelin.userID);
            Utility.deleteMessages(Collections.singletonList(mine), 12, 0, pelin.userID);
            assertEquals(11, stored(str(first, "MessageID")).DeleteStatus);
            assertEquals(12, stored(mine.MessageID).DeleteStatus);
            JsonObject deleted = pelin.await(task("info", "delete_message"));
            assertEquals(mine.MessageID, str(deleted, "MessageID"));
            assertEquals(12, deleted.get("DeleteStatus").getAsInt());
            MessagingTestSupport.roundTrip();
            // the history of my other device no longer has the message I deleted for me
            JsonObject history = ayseElsewhere.packet("get", "conversation_history");
            // FromDate is one minute after now, later than every message this test sent.
            history.addProperty("FromDate", GsonDateFormatAdapter.sdf.format(new Date(System.currentTimeMillis() + 60_000)));
            history.addProperty("UniqueID", conversation.ConversationID);
            ayseElsewhere.send(history);
            String messages = ayseElsewhere.await(task("result", "conversation_history")).getAsJsonArray("Messages").toString();
            assertFalse(messages.contains(str(first, "MessageID")));
            assertTrue(messages.contains(str(second, "MessageID")));

            JsonObject deleteSecond = pelin.packet("set", "delete_messages");
            deleteSecond.addProperty("To", AYSE);
            deleteSecond.addProperty("ConversationType", 0);
            deleteSecond.addProperty("DeleteStatus", 12);
            // The ids helper is reused here to build the MessageIDs array.
            deleteSecond.add("MessageIDs", ids(str(second, "MessageID")));
            pelin.send(deleteSecond);
            TestSupport.waitFor(() -> stored(str(second, "MessageID")).DeleteStatus == 12);

            // my other device clears the chat: it is cleared here too
            JsonObject clear = ayseElsewhere.packet("set", "clear_chat");
            clear.addProperty("UniqueID", conversation.ConversationID);
            clear.addProperty("ClearDate", GsonDateFormatAdapter.sdf.format(new Date()));
            clear.addProperty("isRemove", false);
            clear.addProperty("isGroup", false);
            ayseElsewhere.send(clear);
            // After the clear, the rows themselves are gone, so stored returns null for both the
            // app's message and the remaining received one.
            TestSupport.waitFor(() -> stored(mine.MessageID) == null);
            assertNull(stored(str(second, "MessageID")));
        }
    }

    @After
    public void forget() {
        MessagingTestSupport.forgetNewPeers();
    }

    private static Message stored(String messageID) {
        return UserInfo.database.messageModel().getMessageById(messageID);
    }

    private static int role(String groupID, String userID) {
        Participant participant = UserInfo.database.participantModel().getParticipant(groupID, userID);
        // Returning -1 when no row exists lets the waitFor predicates stay false until the
        // participant arrives, instead of throwing.
        return participant == null ? -1 : participant.Role;
    }

    private static JsonObject packet(String task, String groupID) {
        JsonObject p = new JsonObject();
        p.addProperty("Type", "set");
        p.addProperty("Task", task);
        // From is read from UserInfo.myUserID, so this helper is only valid after login.
        p.addProperty("From", UserInfo.myUserID);
        p.addProperty("GroupID", groupID);
        return p;
    }

    private static JsonArray ids(String... ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) array.add(id);
        return array;
    }
}
