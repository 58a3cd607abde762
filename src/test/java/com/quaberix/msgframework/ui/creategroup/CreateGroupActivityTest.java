/*
 * Covers group creation from the contacts screen and two edge cases in the participant screens,
 * which share static state. The first test walks contacts, participant picker and info screen,
 * then checks the create_group packets both peers receive. It also compares the uploaded photo
 * bytes in the Store, then waits for the local database before checking the main list. The other
 * two tests preset the static CreateGroupContactAdapter.selectedContacts,
 * CreateGroupActivity.listener and CreateGroupActivity.selectedContacts before building an
 * activity. They check that double removal and leaving with back leave that shared state
 * consistent. Because these fields are static, each test sets them before creating the screen that
 * reads them.
 */
package com.quaberix.msgframework.ui.creategroup;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.task;
import static com.quaberix.msgframework.ui.main.ConversationFragmentTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import com.quaberix.msgframework.ui.creategroup.info.CreateGroupInfoActivity;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupActivity;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupContactAdapter;
import com.quaberix.msgframework.ui.main.ContactActivity;
import com.quaberix.msgframework.ui.main.ContactActivityTest;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.main.ProfileActivityTest;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

    /** Contacts → "Yeni Grup" → two participants → name and photo → the group reaches every member and Ayşe's list. */
    @Test
    public void createGroup_reachesEveryMember_andShowsInList() throws Exception {
        try (Peer mehmet = new Peer(MEHMET); Peer zeynep = new Peer(ZEYNEP)) {
            ContactActivity contacts = ContactActivityTest.openContacts();
            // The "Yeni Grup" entry is found by its visible text in the contacts window, and the
            // picker is built from the intent it starts.
            TestSupport.withText(contacts.getWindow().getDecorView(), "Yeni Grup").performClick();
            Intent intent = shadowOf(contacts).getNextStartedActivity();
            CreateGroupActivity pick = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup().get();
            RecyclerView list = pick.findViewById(R.id.rv_contact);
            // row waits for each contact row to appear before clicking it. After two picks the
            // counter text must begin with "2 / ".
            row(list, "Mehmet Kaya").performClick();
            row(list, "Zeynep Çelik").performClick();
            assertTrue(((TextView) pick.findViewById(R.id.tv_count)).getText().toString().startsWith("2 / "));
            pick.findViewById(R.id.tv_next).performClick();

            CreateGroupInfoActivity info = Robolectric.buildActivity(CreateGroupInfoActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
            // The create button is disabled until a group name is entered, and enabled once one is
            // set.
            assertFalse(info.findViewById(R.id.tv_create).isEnabled());
            // A nanosecond suffix makes the name unique, so the create_group predicates below
            // match only this test's group.
            String name = "Pazar Kahvaltısı " + System.nanoTime();
            ((TextView) info.findViewById(R.id.et_group_name)).setText(name);
            assertTrue(info.findViewById(R.id.tv_create).isEnabled());
            // pickFromGallery returns the bytes it supplied for iv_group_image; they are compared
            // with the file the server stored.
            byte[] photo = ProfileActivityTest.pickFromGallery(info, R.id.iv_group_image);
            info.findViewById(R.id.tv_create).performClick();

            // Each peer waits for an info packet with task create_group whose Group.GroupName is
            // this name. Mehmet's copy supplies the Owner, Participants and PhotoURL checked next.
            JsonObject group = mehmet.await(p -> task("info", "create_group").test(p) && name.equals(Peer.str(p.getAsJsonObject("Group"), "GroupName"))).getAsJsonObject("Group");
            zeynep.await(p -> task("info", "create_group").test(p) && name.equals(Peer.str(p.getAsJsonObject("Group"), "GroupName")));
            assertEquals(AYSE, group.get("Owner").getAsString());
            String members = group.get("Participants").toString();
            // The participants are checked by substring on their JSON text. That text is also the
            // assertion message, so a failure shows the whole list.
            assertTrue(members, members.contains(AYSE) && members.contains(MEHMET) && members.contains(ZEYNEP));
            String url = group.get("PhotoURL").getAsString();
            // The stored file name is the last path segment of PhotoURL, looked up in the Store's
            // file storage.
            assertArrayEquals(photo, Files.readAllBytes(Store.get().file(url.substring(url.lastIndexOf('/') + 1)).toPath()));
            // Creating the group must close all three screens of the flow.
            assertTrue(info.isFinishing() && pick.isFinishing() && contacts.isFinishing());

            String groupID = group.get("GroupID").getAsString();
            // The main list is checked only after the group reaches the local database, since that
            // lookup decides when the list can show it.
            TestSupport.waitFor(() -> UserInfo.database.groupModel().getGroup(groupID) != null);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            row(main.findViewById(R.id.rv_conversation), name);
            // The group is removed from the Store's groups while holding the store object's lock.
            synchronized (Store.get()) {
                Store.get().groups.remove(groupID); // other tests meet no group of this one's
            }
        }
    }

    /** Two quick taps on the last participant's remove, before the list is laid out again, remove that one only. */
    @Test
    public void removeLastParticipant_tappedTwiceQuickly_removesItOnce() throws Exception {
        MessagingTestSupport.login(AYSE);
        // The selection is set directly on the adapter's static list in the order Mehmet, then
        // Zeynep, which makes Zeynep the last row.
        CreateGroupContactAdapter.selectedContacts = new ArrayList<>(Arrays.asList(
                UserInfo.database.contactModel().getContactById(MEHMET), UserInfo.database.contactModel().getContactById(ZEYNEP)));
        CreateGroupInfoActivity info = Robolectric.buildActivity(CreateGroupInfoActivity.class).setup().get();
        View remove = row(info.findViewById(R.id.rv_contact), "Zeynep Çelik").findViewById(R.id.iv_remove);
        // Both clicks land on the same remove view with no layout pass between them. Exactly one
        // entry must go, leaving Mehmet as the only one.
        remove.performClick();
        remove.performClick();
        assertEquals(1, CreateGroupContactAdapter.selectedContacts.size());
        assertEquals(MEHMET, CreateGroupContactAdapter.selectedContacts.get(0).UserID);
    }

    /** Adding participants to a group left with the back button: the next group creation is a plain one. */
    @Test
    public void addParticipantsLeftWithBack_nextCreationIsPlain() throws Exception {
        MessagingTestSupport.login(AYSE);
        CreateGroupActivity.listener = (userIDs, tag) -> { }; // as the group's info screen opens it
        // An empty selection with the listener set makes the screen an add-participants one, which
        // shows "Ekle" on its next button.
        CreateGroupActivity.selectedContacts = new ArrayList<>();
        CreateGroupActivity add = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        assertEquals("Ekle", ((TextView) add.findViewById(R.id.tv_next)).getText().toString());
        add.onBackPressed();
        // A fresh CreateGroupActivity must show the plain screens_next label. So leaving the add
        // screen with back must not leave the listener in effect.
        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
        assertEquals(create.getString(R.string.screens_next), ((TextView) create.findViewById(R.id.tv_next)).getText().toString());
    }
}
