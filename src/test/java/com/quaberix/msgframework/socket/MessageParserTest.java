/*
 * Tests a text exchange between the app, logged in as AYSE, and a raw Peer connection for MEHMET.
 * The app's message is inserted locally and sent over the socket, then its per-recipient status is
 * followed through 0, 2 and 3 as MEHMET sends a ums delivered packet and an update_conversation
 * seen packet. In the other direction, MEHMET's reply must be stored and answered by the app with
 * a ums packet at status 2. The status helper reads the MessageStatus row for a message and user,
 * and returns -1 when no row exists.
 */
package com.quaberix.msgframework.socket;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.db.MessageStatus;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {

    /** Ayşe (the app) and Mehmet exchange texts; ticks go sent, delivered, seen; Mehmet's reply is stored and reported delivered. */
    @Test
    public void twoUsersExchangeTexts_statusesMoveToDeliveredAndSeen() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            MessagingTestSupport.login(AYSE);
            // The ID is taken from a new Conversation for MEHMET; the last assertion confirms that
            // the stored conversation uses the same ID.
            String conversationID = new Conversation(MEHMET).ConversationID;
            Message message = new Message(MEHMET, 0, "Merhaba Mehmet", conversationID, 0);
            // as ChatActivity.sendMessage
            UserInfo.database.insertMessage(message);
            UserInfo.sendToSocket(UserInfo.gson.toJson(message, Message.class));

            // Filtering on Type "message" skips other packets that may carry the same MessageID.
            JsonObject received = mehmet.await(p -> message.MessageID.equals(str(p, "MessageID")) && "message".equals(str(p, "Type")));
            assertEquals("Merhaba Mehmet", str(received, "Body"));
            // The test waits for isSync before reading the status, so 0 is checked only once the
            // sent message is marked synced.
            TestSupport.waitFor(() -> UserInfo.database.messageModel().getMessageById(message.MessageID).isSync);
            // Because status returns -1 without a row, this also shows that a status row for
            // MEHMET exists after the send.
            assertEquals(0, status(message.MessageID, MEHMET));

            // Mehmet's client reports it delivered (as Utility.updateMessageStatus), then opens the chat (as ChatActivity)
            JsonObject delivered = mehmet.packet("set", "ums");
            delivered.addProperty("To", AYSE);
            delivered.addProperty("MessageID", message.MessageID);
            delivered.addProperty("UserID", MEHMET);
            delivered.addProperty("Status", 2);
            delivered.addProperty("UniqueID", conversationID);
            delivered.addProperty("ConversationType", 0);
            delivered.addProperty("DeliverDate", GsonDateFormatAdapter.sdf.format(new Date()));
            mehmet.send(delivered);
            TestSupport.waitFor(() -> status(message.MessageID, MEHMET) == 2);
            JsonObject seen = mehmet.packet("set", "update_conversation");
            JsonArray conversations = new JsonArray();
            // A single conversation entry with status 3 moves the message's status for MEHMET to
            // 3, as the wait below shows.
            conversations.add(UserInfo.gson.toJsonTree(new ResultParser.MessageStatusInfo(conversationID, 0, 3, AYSE)));
            seen.add("Conversations", conversations);
            mehmet.send(seen);
            TestSupport.waitFor(() -> status(message.MessageID, MEHMET) == 3);

            JsonObject reply = mehmet.message(AYSE, "Selam Ayşe");
            mehmet.send(reply);
            String replyID = str(reply, "MessageID");
            // The app answers the incoming reply on its own with a ums packet carrying AYSE as
            // UserID and status 2.
            JsonObject ums = mehmet.await(p -> "ums".equals(str(p, "Task")) && replyID.equals(str(p, "MessageID")));
            assertEquals(AYSE, str(ums, "UserID"));
            assertEquals(2, ums.get("Status").getAsInt());
            assertEquals("Selam Ayşe", UserInfo.database.messageModel().getMessageById(replyID).Body);
            // The app also records its own delivered status for the reply locally, matching the
            // value it reported.
            assertEquals(2, status(replyID, AYSE));
            assertTrue(UserInfo.database.conversationModel().getConversation(MEHMET).ConversationID.equals(conversationID));
        }
    }

    private static int status(String messageID, String userID) {
        MessageStatus status = UserInfo.database.messageStatusModel().getMessageStatus(messageID, userID);
        return status == null ? -1 : status.Status;
    }
}
