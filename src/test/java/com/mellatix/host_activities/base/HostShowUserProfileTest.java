/*
 * Checks the profile screen a host reaches from a menu's request list. Its send-message button
 * must create a conversation with the requester and open the chat, and the screen must close
 * without crashing when it is restarted without its user. Data comes from the API: a requester, a
 * menu and a request. The UI then goes from the host home to the participants list, and tapping a
 * name starts HostShowUserProfile. That screen reads the shown user from the static
 * HostShowUserProfile.user field, which the second test clears.
 */
package com.mellatix.host_activities.base;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.newUser;
import static com.mellatix.host_activities.HostTestSupport.addMenu;
import static com.mellatix.EatAndShareTestSupport.api;
import static com.mellatix.host_activities.HostTestSupport.list;
import static com.mellatix.host_activities.HostTestSupport.userId;
import static com.quaberix.baselibrary.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.host_activities.HostTestSupport;
import com.mellatix.models.MenuItem;
import com.mellatix.models.UserItem;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostShowUserProfileTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    @Test
    public void requesterProfile_messageOpensChatWithThemThoughNeverChatted() throws Exception {
        // Type 1 makes a non-host requester, unlike the host type 2 asserted at registration.
        UserItem deniz = newUser(1, "Deniz Aksoy", "-");
        int hostId = userId(HOST_EMAIL, HOST_PASSWORD);
        // The nanoTime suffix makes the menu text unique, so row() finds this test's menu and not
        // one left by another test.
        String items = "Hünkar beğendi " + System.nanoTime();
        MenuItem menu = addMenu(hostId, items, "first.jpg");
        api().UserAddRequest(deniz.getId(), menu.getId()).execute();

        HostBaseActivity home = HostTestSupport.home(HOST_EMAIL, HOST_PASSWORD).get();
        row(list(home, null), items).findViewById(R.id.iv_participants).performClick();
        // The list is fetched again because the participants list has replaced the menus list
        // after the tap.
        row(list(home, null), "Deniz Aksoy").findViewById(R.id.tv_name).performClick();
        HostShowUserProfile profile = (HostShowUserProfile) EatAndShareTestSupport.open(shadowOf(home).getNextStartedActivity());
        assertEquals("Deniz Aksoy", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        // The e-mail field shows the verified text, not the requester's address.
        assertEquals(profile.getString(R.string.verified), ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());
        TestSupport.savePng(profile, "eas-host-requester");

        // No conversation exists beforehand, so the one read after the click must have been
        // created by the button.
        assertNull(UserInfo.database.conversationModel().getConversation(deniz.getEmail()));
        click(profile, R.string.send_message);
        // The profile closes itself as part of opening the chat.
        assertTrue(profile.isFinishing());
        Conversation conversation = UserInfo.database.conversationModel().getConversation(deniz.getEmail());
        // ChatActivity takes its target from static fields set before it starts: conversation type
        // 0 and the id of the conversation just stored.
        assertEquals(0, ChatActivity.conversationType);
        assertEquals(conversation.ConversationID, ChatActivity.uniqueID);
        Intent chat = shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The messaging identity is the host's e-mail, set when the home logged in.
        assertEquals(HOST_EMAIL, UserInfo.myUserID);
        // Opening the started intent and seeing it stay open shows the static state is enough for
        // the chat to start.
        assertFalse(EatAndShareTestSupport.open(chat).isFinishing());
    }

    @Test
    public void reopenedWithoutItsUser_closesInsteadOfCrashing() {
        // The screen must finish during setup rather than dereference the missing user.
        HostShowUserProfile.user = null;   // as after the process was killed in the background
        assertTrue(Robolectric.buildActivity(HostShowUserProfile.class).setup().get().isFinishing());
    }
}
