/*
 * Tests StarMessagesActivity in both of its uses: the full star list reached from the profile tab,
 * and one conversation's stars selected through its static conversationType and uniqueID. starred
 * logs in, has a new peer send a message, waits until the message is in the local database, then
 * stars it. menu opens a row's message menu and picks an item. noData reads the empty-list text
 * only while it is visible. Each test holds its Peer in try-with-resources, and the @After hook
 * forgets the peers that were created.
 */
package com.quaberix.msgframework.ui.star;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.ui.main.ConversationFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.manager.StarManager;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.forward.ForwardActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.main.MainActivityTest;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class StarMessagesActivityTest {

    /**
     * Peers made with newPeer during a test are dropped afterwards, so the next test starts
     * without them.
     */
    @After
    public void forget() {
        MessagingTestSupport.forgetNewPeers();
    }

    /** Ayşe logged in with a message from a new user that she starred (as the chat's menu does); returns it. */
    static Message starred(Peer from, String body) throws Exception {
        MainActivityTest.openMain();
        JsonObject m = from.message(AYSE, body);
        from.send(m);
        // The ID is read from the JSON before waiting. The message reaches the local database
        // asynchronously, and starring needs the stored row.
        String id = m.get("MessageID").getAsString();
        TestSupport.waitFor(() -> UserInfo.database.messageModel().getMessageById(id) != null);
        Message message = UserInfo.database.messageModel().getMessageById(id);
        StarManager.addStar(message, true);
        return message;
    }

    /**
     * The long click goes to the body TextView, not the row, because that is what opens the
     * message menu; pick then selects the item with the given id.
     */
    static void menu(View row, int item) {
        row.findViewById(R.id.tv_body).performLongClick();
        MessagingTestSupport.pick(item);
    }

    /**
     * Returns null while the text is hidden, so assertNull means the list has rows, and waitFor
     * can compare the shown text.
     */
    static String noData(StarMessagesActivity stars) {
        TextView tv = stars.findViewById(R.id.tvNoData);
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
    }

    /** The settings tab lists every star; a star opens its chat at that message, forwards, and unstars. */
    @Test
    public void allStars_openInChat_forward_unstar() throws Exception {
        try (Peer pelin = MessagingTestSupport.newPeer("Pelin Yıldız")) {
            // The nanoTime suffix makes the body unique, so row() finds this message and not one
            // left by another run.
            Message message = starred(pelin, "Yıldızlı tarif " + System.nanoTime());
            // The star must be recorded in Store for AYSE before the list is opened.
            TestSupport.waitFor(() -> Store.get().user(AYSE).stars.contains(message.MessageID));
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainActivityTest.tab(main, R.id.navigation_profile);
            main.findViewById(R.id.tv_star_messages).performClick();
            // The list activity is built from the intent that the profile tab's star entry
            // started.
            StarMessagesActivity stars = Robolectric.buildActivity(StarMessagesActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = stars.findViewById(R.id.rv_messages);
            View row = row(list, message.Body);
            assertNull(noData(stars));

            row.performClick(); // the history around it is fetched, then the chat opens at it
            // The chat opens only after the history is fetched, so the start is polled for.
            TestSupport.waitFor(() -> shadowOf(stars).peekNextStartedActivity() != null);
            Intent chat = shadowOf(stars).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            // waitingMessageID names the message the chat should open at. ChatActivity's static
            // uniqueID is set to the star's conversation.
            assertEquals(message.MessageID, chat.getStringExtra("waitingMessageID"));
            assertEquals(message.ConversationID, ChatActivity.uniqueID);

            menu(row(list, message.Body), R.id.message_forward);
            Intent forward = shadowOf(stars).getNextStartedActivity();
            // Forwarding hands the message over through ForwardActivity's static messages list.
            // chatActivity stays null because the forward starts from the star list, not from a
            // chat.
            assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
            assertEquals(message.MessageID, ForwardActivity.messages.get(0).MessageID);
            assertNull(ForwardActivity.chatActivity);

            menu(row(list, message.Body), R.id.message_unstar);
            // Unstarring removes the row and clears the flag on the same Message object. Store
            // forgets the star later, so each step is waited for.
            TestSupport.waitFor(() -> TestSupport.row(list, message.Body) == null);
            assertFalse(message.isStar());
            TestSupport.waitFor(() -> !Store.get().user(AYSE).stars.contains(message.MessageID));
        }
    }

    /** One chat's stars (as its info screen opens them): that chat lists its star, another chat none. */
    @Test
    public void starsOfOneChat() throws Exception {
        try (Peer pelin = MessagingTestSupport.newPeer("Pelin Sohbet")) {
            Message message = starred(pelin, "Bu sohbette yıldız " + System.nanoTime());
            // The statics are set before build because the activity reads them during setup. Type
            // 0 matches the one-to-one conversation the message belongs to.
            StarMessagesActivity.conversationType = 0;
            StarMessagesActivity.uniqueID = message.ConversationID;
            StarMessagesActivity stars = Robolectric.buildActivity(StarMessagesActivity.class).setup().get();
            row(stars.findViewById(R.id.rv_messages), message.Body);

            // Only uniqueID changes (conversationType stays 0). A conversation with no stars lists
            // nothing and shows the per-conversation empty text.
            StarMessagesActivity.uniqueID = "another-chat";
            StarMessagesActivity other = Robolectric.buildActivity(StarMessagesActivity.class).setup().get();
            TestSupport.waitFor(() -> "Bu konuşmada yıldızlı mesaj bulunmuyor.".equals(noData(other)));
        }
    }
}
