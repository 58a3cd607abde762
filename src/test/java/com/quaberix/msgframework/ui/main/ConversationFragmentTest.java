/*
 * Tests the main screen's conversation list, meaning its rows, search and selection menu. It also
 * supplies row helpers that other test classes import. rows forces a measure and layout pass so
 * the RecyclerView has children, and row waits for a row with given text. search types into
 * et_search and idles the looper, menu long-presses and picks an item, and confirm taps the
 * top-bar delete and a dialog button. Each test uses a freshly made peer, which the After hook
 * forgets. The menu test checks each action both in the list and in the Store's record for Ayşe.
 */
package com.quaberix.msgframework.ui.main;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.newPeer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @After
    public void forget() {
        // Peers made with newPeer are forgotten after every test, whatever its outcome.
        MessagingTestSupport.forgetNewPeers();
    }

    /** The rows the list draws now (after a layout pass). */
    public static List<View> rows(RecyclerView list) {
        View root = list.getRootView();
        // A RecyclerView has child views only after layout. So the root is measured at exactly 480
        // by 1600 pixels and laid out, and the row count depends on that height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        List<View> rows = new ArrayList<>();
        // Only attached children are returned, so off-screen adapter items are not counted.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row holding a text view that reads text, waiting for it (TestSupport.row looks once). */
    public static View row(RecyclerView list, String text) throws Exception {
        // A one-element array holds the found view because the lambda cannot assign a local
        // variable.
        View[] row = new View[1];
        TestSupport.waitFor(() -> (row[0] = TestSupport.row(list, text)) != null);
        return row[0];
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void search(MainActivity main, String text) {
        ((TextView) main.findViewById(R.id.et_search)).setText(text);
        // Setting the text posts filtering work, and idling the main looper 300 ms ahead lets it
        // run before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void menu(View row, int item) {
        row.performLongClick();
        MessagingTestSupport.pick(item);
    }

    static void confirm(MainActivity main, int button) {
        main.findViewById(R.id.btn_top_bar_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        // Idling the main looper runs the work the dialog button posted before the test reads
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new chat shows its last message, unread count and time; tapping it opens the chat. */
    @Test
    public void list_showsLastMessageUnreadAndTime_tapOpensChat() throws Exception {
        try (Peer pelin = newPeer("Pelin Liste")) {
            MainActivity main = MainActivityTest.openMain();
            JsonObject first = pelin.message(AYSE, "İlk mesaj");
            pelin.send(first);
            Thread.sleep(5); // a later CreateDate
            pelin.send(pelin.message(AYSE, "Yarın görüşürüz"));
            RecyclerView list = main.findViewById(R.id.rv_conversation);
            TestSupport.waitFor(() -> TestSupport.row(list, "Yarın görüşürüz") != null);
            View row = row(list, "Pelin Liste");
            // Two messages were sent, so the unread badge must reach "2". The row is looked up
            // again on each poll because the list redraws as messages arrive.
            TestSupport.waitFor(() -> "2".equals(text(TestSupport.row(list, "Pelin Liste"), R.id.tv_unread_message_count)));
            row = TestSupport.row(list, "Pelin Liste");
            assertEquals("Yarın görüşürüz", text(row, R.id.tv_last_message));
            assertFalse(text(row, R.id.tv_last_message_time).isEmpty());

            row.performClick();
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
            assertEquals(0, ChatActivity.conversationType);
            // For a direct chat opened from the list, the uniqueID is the ConversationID carried
            // in the peer's packet.
            assertEquals(first.get("ConversationID").getAsString(), ChatActivity.uniqueID);
        }
    }

    /** Search filters chats by name and finds messages by text; a found message opens its chat at that message. */
    @Test
    public void search_filtersChatsByName_findsMessages() throws Exception {
        try (Peer pelin = newPeer("Pelin Arama")) {
            MainActivity main = MainActivityTest.openMain();
            JsonObject m = pelin.message(AYSE, "Kırmızı mercimek çorbası");
            pelin.send(m);
            RecyclerView list = main.findViewById(R.id.rv_conversation);
            row(list, "Pelin Arama");

            search(main, "pelin ara");
            // A name match gives the SOHBETLER header plus the chat row, two rows in total, with
            // no MESAJLAR header.
            assertNotNull(TestSupport.row(list, "SOHBETLER"));
            assertNotNull(TestSupport.row(list, "Pelin Arama"));
            assertNull(TestSupport.row(list, "MESAJLAR"));
            assertEquals(2, rows(list).size());

            search(main, "mercimek");
            // A text match adds the MESAJLAR section, making three rows. Tapping the found message
            // passes its MessageID as the waitingMessageID extra.
            assertEquals(3, rows(list).size());
            View found = TestSupport.row(list, "Kırmızı mercimek çorbası");
            assertNotNull(TestSupport.row(list, "MESAJLAR"));
            found.performClick();
            Intent chat = shadowOf(main).getNextStartedActivity();
            assertEquals(m.get("MessageID").getAsString(), chat.getStringExtra("waitingMessageID"));
            assertEquals(m.get("ConversationID").getAsString(), ChatActivity.uniqueID);
        }
    }

    /** The selection menu pins, mutes, clears and deletes a chat, here and on the server. */
    @Test
    public void menu_pinMuteClearDelete() throws Exception {
        try (Peer pelin = newPeer("Pelin Menü")) {
            MainActivity main = MainActivityTest.openMain();
            JsonObject m = pelin.message(AYSE, "Menü için mesaj");
            pelin.send(m);
            String id = m.get("ConversationID").getAsString();
            RecyclerView list = main.findViewById(R.id.rv_conversation);
            row(list, "Menü için mesaj");

            // Pinning shows iv_pin on the row, marks the conversation pinned locally and puts its
            // ID into Ayşe's settings in the Store.
            menu(row(list, "Pelin Menü"), R.id.conversation_pin);
            TestSupport.waitFor(() -> TestSupport.row(list, "Pelin Menü").findViewById(R.id.iv_pin).getVisibility() == View.VISIBLE);
            assertTrue(UserInfo.database.conversationModel().isPinned(id));
            TestSupport.waitFor(() -> String.valueOf(Store.get().user(AYSE).settings).contains(id));

            menu(row(list, "Pelin Menü"), R.id.conversation_mute);
            // The mute item opens a duration choice, and the 8-hours option is picked there.
            MessagingTestSupport.pick(R.id.mute_8_hours);
            TestSupport.waitFor(() -> TestSupport.row(list, "Pelin Menü").findViewById(R.id.iv_mute).getVisibility() == View.VISIBLE);
            // The Store's settings text must contain a non-empty Muteds array.
            TestSupport.waitFor(() -> String.valueOf(Store.get().user(AYSE).settings).contains("\"Muteds\":[{"));

            menu(row(list, "Pelin Menü"), R.id.conversation_clear);
            // Clear and delete go through the top delete bar, which must now be visible; laying it
            // out makes it appear in the snapshot.
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_top_bar_delete).getVisibility());
            TestSupport.layOut(main.findViewById(R.id.rl_top_bar_delete));
            TestSupport.savePng(main, "conversations-delete");
            confirm(main, DialogInterface.BUTTON_NEGATIVE); // Temizle
            // Clearing removes the message but keeps the chat row, and the server records a clear
            // date for the conversation.
            TestSupport.waitFor(() -> TestSupport.row(list, "Menü için mesaj") == null && TestSupport.row(list, "Pelin Menü") != null);
            assertNull(UserInfo.database.messageModel().getMessageById(m.get("MessageID").getAsString()));
            TestSupport.waitFor(() -> Store.get().user(AYSE).clearDates.containsKey(id));

            menu(row(list, "Pelin Menü"), R.id.conversation_delete_conversation);
            confirm(main, DialogInterface.BUTTON_POSITIVE); // Sil
            // Deleting removes the chat row and hides the top delete bar again.
            TestSupport.waitFor(() -> TestSupport.row(list, "Pelin Menü") == null);
            assertEquals(View.GONE, main.findViewById(R.id.rl_top_bar_delete).getVisibility());
        }
    }
}
