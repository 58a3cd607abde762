/*
 * Tests the contact list reached from the main screen's new-chat button. openContacts opens the
 * main screen, taps tv_new_group, checks that the resulting intent targets ContactActivity and
 * builds it; other tests reuse it. The search test narrows the list and its letter index, then
 * taps a contact. It checks that the contact screen closes, a local conversation exists and
 * ChatActivity's static conversation fields are set.
 */
package com.quaberix.msgframework.ui.main;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.ui.main.ConversationFragmentTest.row;
import static com.quaberix.msgframework.ui.main.ConversationFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /** The conversation tab's "new" button opens the contacts. */
    public static ContactActivity openContacts() throws Exception {
        MainActivity main = MainActivityTest.openMain();
        main.findViewById(R.id.tv_new_group).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
    }

    /** The search narrows the contacts and their letter index; picking one opens a chat with them. */
    @Test
    public void searchThenPickContact_opensChatWithThem() throws Exception {
        ContactActivity contacts = openContacts();
        // The contact list and its letter index are separate RecyclerViews, and the search must
        // filter both.
        RecyclerView list = contacts.findViewById(R.id.rv_contact), index = contacts.findViewById(R.id.rv_contact_index);
        row(list, "Mehmet Kaya");
        assertNotNull(TestSupport.row(index, "M"));

        ((TextView) contacts.findViewById(R.id.et_search)).setText("zeyn");
        // Advances the main looper's clock by 400 ms so delayed tasks posted up to then run before
        // the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // "zeyn" must leave one contact and one index letter, "Z".
        assertEquals(1, rows(list).size());
        assertEquals(1, rows(index).size());
        assertNotNull(TestSupport.row(index, "Z"));

        TestSupport.row(list, "Zeynep Çelik").performClick();
        assertTrue(contacts.isFinishing());
        // Picking a contact must create its conversation in the local database before the chat
        // opens.
        assertNotNull(UserInfo.database.conversationModel().getConversation(ZEYNEP));
        Intent chat = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(0, ChatActivity.conversationType);
        // For a direct chat, the uniqueID is hashKeyForDisk of the two user IDs joined, Ayşe's
        // first.
        assertEquals(Utility.hashKeyForDisk(AYSE + ZEYNEP), ChatActivity.uniqueID);
    }
}
