/*
 * Exercises the group and contact info screen while the app is logged in as Ayşe, and uses Peer
 * connections to watch the packets its actions send to the server. Most tests first create a group
 * through a second connection of the same account (ayseElsewhere), so the group exists on the
 * server before the app logs in. They then reach the info screen through the conversation list and
 * the chat's bar (openInfo) and act on it by clicks, dialogs and results fed back to activities
 * started for a result. Assertions check both what a peer receives and what the screen shows,
 * polling with TestSupport.waitFor because both arrive asynchronously. One test instead opens the
 * screen for a random group ID, to cover taps made before any group row exists.
 */
package com.quaberix.msgframework.ui.chat;

import static com.quaberix.baselibrary.TestSupport.row;
import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.creategroup.participant.CreateGroupActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Inherits the Robolectric runner, the phone-sized screen and the after-test closing of every
 * screen opened through open or start.
 */
public class ChatInfoActivityTest extends ChatScreens {

    /** Ayşe, the group's owner, renames it, describes it, gives it a photo and a ringtone of its own. */
    @Test
    public void groupInfo_nameDescriptionPhotoRingtone() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The nanoTime suffix keeps the name unique, so openFromList cannot tap a same-named group
        // left by another run.
        String name = "Komşular " + System.nanoTime();
        // Mehmet is the member who receives the group's update packets; the second Ayşe connection
        // creates the group and later reads her stored settings.
        try (Peer mehmet = new Peer(MEHMET); Peer ayseElsewhere = new Peer(AYSE)) {
            // createGroup returns only after the creator's own connection echoes create_group for
            // this ID.
            String groupID = createGroup(ayseElsewhere, name, MEHMET);
            ChatInfoActivity info = openInfo(name);
            // The screen fills in after it starts; the visible photo selector is the condition
            // waited on before the snapshot and the title check.
            TestSupport.waitFor(() -> info.findViewById(R.id.iv_select_profile).getVisibility() == View.VISIBLE);
            TestSupport.savePng(info, "group-info");
            assertEquals("Grup Bilgisi", ((TextView) info.findViewById(R.id.tv_title)).getText().toString());

            edit(info, R.id.tv_visible_name, "Apartman");
            // The rename reaches the other member as an update_group packet whose Data.GroupName
            // is the new name.
            assertEquals("Apartman", str(mehmet.await(p -> "update_group".equals(str(p, "Task"))).getAsJsonObject("Data"), "GroupName"));
            TestSupport.waitFor(() -> "Apartman".equals(text(info, R.id.tv_visible_name)));
            // The description is checked on screen here, and again below, inside the packet that
            // carries the photo.
            edit(info, R.id.tv_status_text, "Kat toplantıları");
            TestSupport.waitFor(() -> "Kat toplantıları".equals(text(info, R.id.tv_status_text)));

            info.findViewById(R.id.iv_select_profile).performClick();
            // The photo tap first shows a choice dialog; its negative button leads to the document
            // picker.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // from the gallery
            // startedForResult drains every pending started-for-result intent and keeps the newest
            // with this action.
            Intent picker = startedForResult(info, Intent.ACTION_OPEN_DOCUMENT);
            // The picked file is a small file written under the app's storage directory, whose
            // body is the text "jpeg".
            shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("apartman.jpg", "jpeg"))));
            // Requiring a PhotoURL skips the earlier rename packet, which matched the same Task.
            JsonObject photo = mehmet.await(p -> "update_group".equals(str(p, "Task")) && str(p.getAsJsonObject("Data"), "PhotoURL") != null);
            assertTrue(str(photo.getAsJsonObject("Data"), "PhotoURL").endsWith(".jpg"));
            // The photo update also carries the description set before it.
            assertEquals("Kat toplantıları", str(photo.getAsJsonObject("Data"), "GroupDescription"));

            info.findViewById(R.id.rlRingtone).performClick();
            picker = startedForResult(info, RingtoneManager.ACTION_RINGTONE_PICKER);
            Uri tone = Uri.parse("content://media/internal/audio/media/7");
            shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
            // Asserted without waiting: the ringtone path is already in the local group row once
            // the result has been delivered.
            assertEquals(tone.toString(), UserInfo.database.groupModel().getGroup(groupID).ringTonePath);
            String settings = "";
            // Up to 50 get_settings round trips, stopping once the returned settings mention the
            // group. String.valueOf turns a missing UserSettings into "null", so the loop keeps
            // polling instead of throwing.
            for (int i = 0; i < 50 && !settings.contains(groupID); i++) { // kept on the server for Ayşe's other devices
                ayseElsewhere.send(ayseElsewhere.packet("get", "get_settings"));
                settings = String.valueOf(str(ayseElsewhere.await(Peer.task("result", "get_settings")), "UserSettings"));
            }
            // Reads only the first Ringtone entry, so this group's entry is expected to come
            // first.
            JsonObject ringtone = JsonParser.parseString(settings).getAsJsonObject().getAsJsonArray("Ringtone").get(0).getAsJsonObject();
            assertEquals(groupID, str(ringtone, "UniqueID"));
            assertEquals(tone.toString(), str(ringtone, "RingTonePath"));
        }
    }

    /**
     * Ayşe adds Zeynep, makes her admin and takes it back, removes her; opens Mehmet's info and a chat with him
     * from his row; then leaves the group.
     */
    @Test
    public void participants_addAdminRemove_infoAndChatOfOne_leave() throws Exception {
        String name = "Bahçe " + System.nanoTime();
        // Zeynep is not in the group at first; she is added through the screen.
        try (Peer mehmet = new Peer(MEHMET); Peer zeynep = new Peer(ZEYNEP); Peer ayseElsewhere = new Peer(AYSE)) {
            String groupID = createGroup(ayseElsewhere, name, MEHMET);
            ChatInfoActivity info = openInfo(name);
            TestSupport.waitFor(() -> info.findViewById(R.id.tv_add).getVisibility() == View.VISIBLE);
            info.findViewById(R.id.tv_add).performClick();
            // start asserts that the next started intent targets CreateGroupActivity, then opens
            // it.
            CreateGroupActivity choose = start(CreateGroupActivity.class, shadowOf(info).getNextStartedActivity());
            TestSupport.waitFor(() -> row(choose.findViewById(R.id.rv_contact), "Zeynep Çelik") != null);
            // The chooser leaves out contacts who are already members, so no row exists for
            // Mehmet.
            assertEquals(null, row(choose.findViewById(R.id.rv_contact), "Mehmet Kaya")); // already in the group
            row(choose.findViewById(R.id.rv_contact), "Zeynep Çelik").performClick();
            choose.findViewById(R.id.tv_next).performClick();
            // The added member is told with a create_group packet for the existing group's ID.
            zeynep.await(p -> "create_group".equals(str(p, "Task")) && groupID.equals(str(p.getAsJsonObject("Group"), "GroupID")));
            // Three participants are Ayşe, Mehmet and Zeynep; "Üye" is the role text shown for a
            // plain member.
            TestSupport.waitFor(() -> "3 KATILIMCI".equals(text(info, R.id.tv_participant_count)) && role(info, "Zeynep Çelik").equals("Üye"));

            // Making her admin and taking it back are each confirmed by the role text on her row
            // before the next menu pick.
            participantMenu(info, "Zeynep Çelik", R.id.participant_make_admin);
            TestSupport.waitFor(() -> role(info, "Zeynep Çelik").equals("Yönetici"));
            participantMenu(info, "Zeynep Çelik", R.id.participant_remove_admin);
            TestSupport.waitFor(() -> role(info, "Zeynep Çelik").equals("Üye"));
            participantMenu(info, "Zeynep Çelik", R.id.participant_remove);
            // The removed member receives group_remove_participant, with her own ID first in
            // Participants.
            assertEquals(ZEYNEP, zeynep.await(p -> "group_remove_participant".equals(str(p, "Task"))).getAsJsonArray("Participants").get(0).getAsString());
            TestSupport.waitFor(() -> "2 KATILIMCI".equals(text(info, R.id.tv_participant_count)));

            participantMenu(info, "Mehmet Kaya", R.id.participant_info);
            // Choosing info on a participant's row opens this same activity, now with the contact
            // title.
            ChatInfoActivity his = start(ChatInfoActivity.class, shadowOf(info).getNextStartedActivity());
            assertEquals("Kişi Bilgisi", text(his, R.id.tv_title));
            TestSupport.waitFor(() -> "Mehmet Kaya".equals(text(his, R.id.tv_visible_name)));

            MessageApplication.waitingConversationType = 1; // as a group notification's tap leaves it
            participantMenu(info, "Mehmet Kaya", R.id.participant_send_message);
            // Sending a message from the row goes through MainActivity, which then starts the chat
            // itself.
            MainActivity main = open(Robolectric.buildActivity(MainActivity.class, shadowOf(info).getNextStartedActivity()));
            ChatActivity chat = start(ChatActivity.class, shadowOf(main).getNextStartedActivity());
            // The one-to-one chat opens as conversation type 0, even though type 1 was left
            // waiting just before.
            assertEquals(0, ChatActivity.conversationType);
            TestSupport.waitFor(() -> "Mehmet Kaya".equals(text(chat, R.id.tv_conversation_name)));

            info.findViewById(R.id.tvLeave).performClick();
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            // Leaving needs the confirmation dialog's positive button; after that the screen
            // finishes.
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(info::isFinishing);
            // The remaining member is told of the leave with Ayşe's ID first in Participants.
            JsonObject left = mehmet.await(p -> "group_remove_participant".equals(str(p, "Task")) && AYSE.equals(p.getAsJsonArray("Participants").get(0).getAsString()));
            assertEquals(groupID, str(left, "GroupID"));
            // Ayşe's local participant row is kept, and its Role changes to 3.
            TestSupport.waitFor(() -> UserInfo.database.participantModel().getParticipant(groupID, AYSE).Role == 3);
        }
    }

    /** The group's row has not arrived yet: a tap on ringtone or leave waits for it instead of crashing the screen. */
    @Test
    public void ringtoneAndLeave_beforeTheGroupLoads_doNothing() throws Exception {
        MessagingTestSupport.login(AYSE);
        // A fresh random uniqueID means no group row ever arrives for this screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatInfoActivity.class)
                .putExtra("conversationType", 1).putExtra("uniqueID", Utility.getRandomID());
        ChatInfoActivity info = open(Robolectric.buildActivity(ChatInfoActivity.class, intent));
        info.findViewById(R.id.rlRingtone).performClick();
        info.findViewById(R.id.tvLeave).performClick();
        // Neither tap shows a dialog; the leave confirmation in particular stays closed, and both
        // clicks return without throwing.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Ayşe opens the group's chat from her list, then its info from the chat's bar. */
    private static ChatInfoActivity openInfo(String groupName) throws Exception {
        MessagingTestSupport.login(AYSE);
        ChatActivity chat = openFromList(groupName);
        // The info button's listener is attached only after the chat has loaded, so clicking
        // earlier would do nothing.
        TestSupport.waitFor(() -> chat.findViewById(R.id.tv_conversation_info).hasOnClickListeners());
        chat.findViewById(R.id.tv_conversation_info).performClick();
        return start(ChatInfoActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    /** Taps the text, types the new value into the dialog and saves. */
    private static void edit(ChatInfoActivity info, int field, String value) {
        info.findViewById(field).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void participantMenu(ChatInfoActivity info, String name, int item) throws Exception {
        row(info.findViewById(R.id.rv_participant), name).performClick();
        MessagingTestSupport.pick(item);
        TestSupport.waitFor(() -> true);
    }

    private static String role(ChatInfoActivity info, String name) {
        View row = row(info.findViewById(R.id.rv_participant), name);
        // Returns an empty string when the row is not laid out yet, so the equals checks inside
        // waitFor never meet a null.
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_role)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
