/*
 * End-to-end Robolectric tests of the chat screen. A MessagingTestSupport.Peer plays the other
 * user: it sends packets built with message() or packet() and awaits matching packets that the app
 * sends. Each test logs in or opens a chat through ChatScreens helpers, drives the views, and
 * polls with TestSupport.waitFor, because packets arrive off the main thread and reach the UI
 * through the main looper. Bodies carry a System.nanoTime suffix, so awaits and view lookups match
 * only the current run's messages. PhoneContacts is a contacts provider with one person,
 * registered for the contact-card test.
 */
package com.quaberix.msgframework.ui.chat;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.socket.ResultParser;
import com.quaberix.msgframework.ui.chat.adapters.AudioMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.BaseMessageHolder;
import com.quaberix.msgframework.ui.chat.adapters.DeletedMessageHolder;
import com.quaberix.msgframework.ui.chat.media.ChatMediaActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.splash.SplashActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.GsonDateFormatAdapter;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

public class ChatActivityTest extends ChatScreens {
    /**
     * The key of the one-to-one conversation between AYSE and MEHMET: hashKeyForDisk of the two
     * ids joined in that order. The update_conversation packet below names the conversation by
     * this key.
     */
    static final String AYSE_MEHMET = Utility.hashKeyForDisk(AYSE + MEHMET);


    /** Mehmet's text shows as a notification whose tap opens the chat; Ayşe's answer goes sent, delivered, seen. */
    @Test
    public void text_notificationOpensChat_answerTicksSentDeliveredSeen() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            MessagingTestSupport.login(AYSE);
            // The unique suffix makes the notification filter and later lookups match only this
            // message.
            String body = "Akşama ne yapıyoruz " + System.nanoTime();
            mehmet.send(mehmet.message(AYSE, body));

            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification[] shown = new Notification[1];
            // The one-element array lets the lambda hand the matching notification out. Matching
            // on EXTRA_TEXT skips any other notifications that are showing.
            TestSupport.waitFor(() -> (shown[0] = shadowOf(nm).getAllNotifications().stream()
                    .filter(n -> body.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))).findFirst().orElse(null)) != null);
            assertEquals("Mehmet Kaya", String.valueOf(shown[0].extras.getCharSequence(Notification.EXTRA_TITLE)));
            // the tap: splash, then the main screen, which opens the chat
            SplashActivity splash = open(Robolectric.buildActivity(SplashActivity.class, shadowOf(shown[0].contentIntent).getSavedIntent()));
            MainActivity main = open(Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()));
            ChatActivity chat = start(ChatActivity.class, shadowOf(main).getNextStartedActivity());
            assertEquals("Mehmet Kaya", ((TextView) chat.findViewById(R.id.tv_conversation_name)).getText().toString());
            // The notified message must also appear as a row in the opened chat.
            waitForRow(chat, body);

            String answer = "Sinemaya gidelim " + System.nanoTime();
            ((TextView) chat.findViewById(R.id.et_message)).setText(answer);
            chat.findViewById(R.id.btn_send).performClick();
            // The app's outgoing packet is found by its body. Its MessageID is what the status
            // packets below must name.
            JsonObject sent = mehmet.await(p -> answer.equals(str(p, "Body")));
            String id = str(sent, "MessageID");
            waitForStatus(chat, answer, R.drawable.ic_message_status_sent);
            // A ums packet with Status 2 for that MessageID moves the row's tick from sent to
            // delivered.
            JsonObject delivered = mehmet.packet("set", "ums");
            delivered.addProperty("MessageID", id);
            delivered.addProperty("Status", 2);
            mehmet.send(delivered);
            waitForStatus(chat, answer, R.drawable.ic_message_status_delivered);
            JsonObject seen = mehmet.packet("set", "update_conversation");
            JsonArray conversations = new JsonArray();
            // The entry for AYSE_MEHMET, with the values 0, 3 and AYSE, is what turns the sent
            // message's tick to seen. The packet carries it inside a Conversations array.
            conversations.add(UserInfo.gson.toJsonTree(new ResultParser.MessageStatusInfo(AYSE_MEHMET, 0, 3, AYSE)));
            seen.add("Conversations", conversations);
            mehmet.send(seen);
            waitForStatus(chat, answer, R.drawable.ic_message_status_seen);
        }
    }

    /** Ayşe sends a file, an audio file and a voice note; Mehmet's file comes back downloaded and his voice note plays. */
    @Test
    public void fileAudioFileVoiceNote_sent_fileDownloaded_voiceNotePlayed() throws Exception {
        // Permissions are granted up front, so attaching and recording never stop at a permission
        // prompt.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The mapping lets the app see song.m4a as audio/mp4. That is what sends it down the
        // media-screen path, unlike menu.pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4");
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            attach(chat, R.id.llFile, file("menu.pdf", "%PDF menü"));
            // The plain file is sent only after the positive button of the confirmation dialog.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            JsonObject file = mehmet.await(p -> "menu.pdf".equals(str(p, "Body")));
            // As asserted here, the outgoing MessageType values are 100 for a plain file, 2 for an
            // audio file sent from the media screen, and 8 for a voice note.
            assertEquals(100, file.get("MessageType").getAsInt());
            // an audio file goes through the media screen, which sends it as its type 2
            attach(chat, R.id.llFile, file("song.m4a", "ses"));
            ChatMediaActivity media = start(ChatMediaActivity.class, shadowOf(chat).getNextStartedActivity());
            media.findViewById(R.id.btn_send).performClick();
            assertEquals(2, mehmet.await(p -> isType(p, 2)).get("MessageType").getAsInt());
            chat.findViewById(R.id.btn_voice_record).performClick();
            // The record button opens the recording panel. Sending from it closes the panel again.
            assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_voice_record).getVisibility());
            chat.findViewById(R.id.btn_voice_record_send).performClick();
            JsonObject voice = mehmet.await(p -> isType(p, 8));
            assertTrue(url(voice).endsWith(".m4a"));
            assertEquals(View.GONE, chat.findViewById(R.id.rl_voice_record).getVisibility());

            // Mehmet sends the file and a voice note back
            JsonObject fileBack = media(mehmet, 100, "menu.pdf", url(file)), voiceBack = media(mehmet, 8, "", url(voice));
            // Robolectric's media player needs MediaInfo registered for a data source before it
            // can use it. This gives the voice note's URL a 3000 ms length with no preparation
            // delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(voice)), new ShadowMediaPlayer.MediaInfo(3000, 0));
            receive(chat, mehmet, fileBack);
            receive(chat, mehmet, voiceBack);
            // Sharing the received file from its message menu wraps an ACTION_SEND_MULTIPLE intent
            // in a chooser.
            menu(chat, str(fileBack, "MessageID"), R.id.message_share);
            Intent[] shared = new Intent[1];
            // the newest started screen (the pickers of the attachments were started before it)
            TestSupport.waitFor(() -> (shared[0] = shadowOf(chat).peekNextStartedActivity()) != null && Intent.ACTION_CHOOSER.equals(shared[0].getAction()));
            Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
            // The download is stored in LOCAL_FILE_DIR under the URL's last path segment. A URL
            // ending in /abc.pdf becomes LOCAL_FILE_DIR + "abc.pdf". The check proves the bytes
            // round-tripped unchanged.
            String downloaded = Consts.LOCAL_FILE_DIR + url(file).substring(url(file).lastIndexOf('/') + 1);
            assertEquals("%PDF menü", new String(Files.readAllBytes(new File(downloaded).toPath()), StandardCharsets.UTF_8));
            AudioMessageHolder note = (AudioMessageHolder) waitForHolder(chat, m -> m.MessageID.equals(str(voiceBack, "MessageID")));
            // A click before the holder installs its listener would do nothing, so the test waits
            // for it.
            TestSupport.waitFor(() -> note.imageView.hasOnClickListeners());
            note.imageView.performClick();
            // getCreatedFromResId tells which drawable the button shows. The pause icon means
            // playback started, and a second tap brings back the play icon.
            TestSupport.waitFor(() -> shadowOf(note.imageView.getDrawable()).getCreatedFromResId() == R.drawable.player_pause);
            note.imageView.performClick(); // the same note again: pause
            TestSupport.waitFor(() -> shadowOf(note.imageView.getDrawable()).getCreatedFromResId() == R.drawable.player_play);
        }
    }

    /** A contact picked from the phone's contacts goes to Mehmet as a card; tapping it offers to add the contact. */
    @Test
    public void contact_pickedAndSent_cardOpensAddContact() throws Exception {
        grant(Manifest.permission.READ_CONTACTS);
        // The provider is registered under the contacts authority, so every contacts query the app
        // makes lands in PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            attach(chat, R.id.llContact, null);
            // Type 6 is the contact card. Its Body is itself a JSON string, parsed again here.
            // Phones and e-mails are grouped by the types PhoneContacts returns: mobile and work.
            JsonObject card = mehmet.await(p -> isType(p, 6));
            JsonObject body = JsonParser.parseString(str(card, "Body")).getAsJsonObject();
            assertEquals("Ali Veli", str(body, "display_name"));
            assertEquals("0555 111 22 33", body.getAsJsonArray("phones_mobile").get(0).getAsString());
            assertEquals("ali@example.com", body.getAsJsonArray("emails_work").get(0).getAsString());

            BaseMessageHolder row = waitForHolder(chat, m -> m.MessageID.equals(str(card, "MessageID")));
            // The card row shows the name, the phone and the e-mail on separate lines.
            assertEquals("Ali Veli\n0555 111 22 33\nali@example.com", ((TextView) row.itemView.findViewById(R.id.tv_body)).getText().toString());
            // Tapping the card starts the contacts insert action, prefilled with the card's name.
            row.rlAllView.performClick();
            Intent add = shadowOf(chat).getNextStartedActivity();
            assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
            assertEquals("Ali Veli", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        }
    }

    /** Swiping Mehmet's message starts a reply; the answer carries and shows the quoted message. */
    @Test
    public void swipe_repliesWithQuotedMessage() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            JsonObject question = mehmet.message(AYSE, "Yarın gelir misin " + System.nanoTime());
            mehmet.send(question);
            BaseMessageHolder row = waitForHolder(chat, m -> m.MessageID.equals(str(question, "MessageID")));
            // A right swipe on the received row opens the reply bar, with the sender's name and
            // the quoted text.
            swipeRight(chat, row.itemView);
            assertEquals(View.VISIBLE, chat.findViewById(R.id.rlReply).getVisibility());
            assertEquals("Mehmet Kaya", ((TextView) chat.findViewById(R.id.tvReplyTitle)).getText().toString());
            assertEquals(str(question, "Body"), ((TextView) chat.findViewById(R.id.tvReplyMessage)).getText().toString());
            // Saves a screenshot of the reply bar named chat-reply.
            TestSupport.savePng(chat, "chat-reply");

            String answer = "Gelirim " + System.nanoTime();
            ((TextView) chat.findViewById(R.id.et_message)).setText(answer);
            chat.findViewById(R.id.btn_send).performClick();
            JsonObject sent = mehmet.await(p -> answer.equals(str(p, "Body")));
            // ReplyMessage is a JSON string nested in the packet, and it must carry the quoted
            // message's MessageID.
            assertEquals(str(question, "MessageID"), str(JsonParser.parseString(str(sent, "ReplyMessage")).getAsJsonObject(), "MessageID"));
            assertEquals(View.GONE, chat.findViewById(R.id.rlReply).getVisibility());
            BaseMessageHolder answerRow = waitForHolder(chat, m -> answer.equals(m.Body));
            // The sent row shows its own quote block holding the question's body.
            assertEquals(View.VISIBLE, answerRow.itemView.findViewById(R.id.rlReply).getVisibility());
            assertEquals(str(question, "Body"), ((TextView) answerRow.itemView.findViewById(R.id.tvReplyMessage)).getText().toString());
        }
    }

    /** Star and copy Mehmet's message, delete Ayşe's for everyone and Mehmet's for her only; Mehmet deletes yesterday's. */
    @Test
    public void star_copy_deleteForEveryoneAndForMe() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            JsonObject his = mehmet.message(AYSE, "Bunu sakla " + System.nanoTime()), retracted = mehmet.message(AYSE, "Yanlış mesaj");
            // 86_400_000 ms is 24 hours back. It is formatted with GsonDateFormatAdapter.sdf, so
            // the date has the form that packets carry.
            retracted.addProperty("CreateDate", GsonDateFormatAdapter.sdf.format(new Date(System.currentTimeMillis() - 86_400_000L)));
            mehmet.send(retracted); // yesterday's: a day header stands between it and today's rows
            ChatActivity chat = openChat(mehmet);
            // The first message is sent before the chat opens, and this one after, while the chat
            // is showing.
            mehmet.send(his);
            String hisID = str(his, "MessageID");
            menu(chat, hisID, R.id.message_star);
            // Starring shows the star icon on that message's row.
            TestSupport.waitFor(() -> holder(chat, m -> m.MessageID.equals(hisID)).itemView.findViewById(R.id.iv_star).getVisibility() == View.VISIBLE);
            menu(chat, hisID, R.id.message_copy);
            ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            // Copy puts the message body as the first clip item.
            assertEquals(str(his, "Body"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

            String mine = "Silinecek " + System.nanoTime();
            ((TextView) chat.findViewById(R.id.et_message)).setText(mine);
            chat.findViewById(R.id.btn_send).performClick();
            String mineID = str(mehmet.await(p -> mine.equals(str(p, "Body"))), "MessageID");
            menu(chat, mineID, R.id.message_delete);
            chat.findViewById(R.id.btn_top_bar_delete).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // For the user's own message, the dialog's positive button reads "Herkesten Sil", and
            // pressing it sends delete_message with DeleteStatus 12. The row then turns into a
            // DeletedMessageHolder.
            assertEquals("Herkesten Sil", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            JsonObject deleted = mehmet.await(p -> mineID.equals(str(p, "MessageID")) && "delete_message".equals(str(p, "Task")));
            assertEquals(12, deleted.get("DeleteStatus").getAsInt());
            assertTrue(waitForHolder(chat, m -> m.MessageID.equals(mineID)) instanceof DeletedMessageHolder);

            menu(chat, hisID, R.id.message_delete);
            chat.findViewById(R.id.btn_top_bar_delete).performClick();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
            // For a received message, the positive button reads "Benden Sil". The row vanishes,
            // and the stored message keeps DeleteStatus 11 rather than being removed from the
            // database.
            assertEquals("Benden Sil", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestSupport.waitFor(() -> holder(chat, m -> m.MessageID.equals(hisID)) == null);
            assertEquals(11, UserInfo.database.messageModel().getMessageById(hisID).DeleteStatus);

            // The layout position of yesterday's row. The header sits one position higher, as the
            // comment below notes.
            int yesterday = waitForHolder(chat, m -> m.MessageID.equals(str(retracted, "MessageID"))).getLayoutPosition();
            scroll(chat.findViewById(R.id.rv_chat), yesterday + 1); // its day header, above it
            // "Dün" is the day header's text for yesterday's row.
            assertNotNull(TestSupport.withText(chat.findViewById(R.id.rv_chat), "Dün"));
            // A delete_messages packet from MEHMET with DeleteStatus 12 and a list of ids turns
            // the matching received row into a deleted placeholder.
            JsonObject delete = mehmet.packet("set", "delete_messages");
            delete.addProperty("DeleteStatus", 12);
            JsonArray ids = new JsonArray();
            ids.add(str(retracted, "MessageID"));
            delete.add("MessageIDs", ids);
            mehmet.send(delete);
            TestSupport.waitFor(() -> holder(chat, m -> m.MessageID.equals(str(retracted, "MessageID"))) instanceof DeletedMessageHolder);
        }
    }

    /** Mehmet's typing shows in the bar and clears; Ayşe's typing reaches Mehmet as start and stop. */
    @Test
    public void typing_shownAndCleared_bothWays() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            TextView info = chat.findViewById(R.id.tv_conversation_info);
            // start_typing sets the info line to "yazıyor...". stop_typing restores the default
            // text "Kişi bilgisi için dokunun".
            for (String task : new String[]{"start_typing", "stop_typing"}) {
                JsonObject typing = mehmet.packet("set", task);
                typing.addProperty("To", AYSE);
                typing.addProperty("isGroup", false);
                mehmet.send(typing);
                String expected = task.equals("start_typing") ? "yazıyor..." : "Kişi bilgisi için dokunun";
                TestSupport.waitFor(() -> expected.equals(info.getText().toString()));
            }
            ((TextView) chat.findViewById(R.id.et_message)).setText("Y");
            // One character in the input makes the app send start_typing from AYSE.
            assertEquals(AYSE, str(mehmet.await(Peer.task("info", "start_typing")), "From"));
            // Advancing the main looper clock three seconds with no further input is enough for
            // the app to send stop_typing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(AYSE, str(mehmet.await(Peer.task("info", "stop_typing")), "From"));
        }
    }

    /** A chat longer than the screen; scrolling to the newest and back up to the oldest brings older messages from history. */
    @Test
    public void scrollingUp_loadsOlderMessagesFromHistory() throws Exception {
        String old = "Eski mesaj " + System.nanoTime();
        // ayseElsewhere is a second connection as AYSE. It stores a message on the server that
        // this device never receives live.
        try (Peer mehmet = new Peer(MEHMET); Peer ayseElsewhere = new Peer(AYSE)) {
            JsonObject message = ayseElsewhere.message(MEHMET, old);
            // Dated in 2001, far older than every other row, so it can only come back through
            // history paging.
            message.addProperty("CreateDate", "2001-05-01T10:00:00.000Z");
            ayseElsewhere.send(message);
            // The test waits for the md info packet on that connection before going on.
            ayseElsewhere.await(Peer.task("info", "md"));
            long now = System.currentTimeMillis();
            for (int i = 0; i < 20; i++) { // a second apart: the chat loads pages by date, and rows of one millisecond would be skipped
                JsonObject m = mehmet.message(AYSE, "Mesaj " + i);
                // Message i is dated (20 - i) seconds before now. Message 0 is 20 s old and
                // message 19 is 1 s old, so the rows keep their order.
                m.addProperty("CreateDate", GsonDateFormatAdapter.sdf.format(new Date(now - (20 - i) * 1000L)));
                mehmet.send(m);
            }
            ChatActivity chat = openChat(mehmet);
            // Before paging, the old message is absent from the local database.
            assertEquals(null, UserInfo.database.messageModel().getMessageById(str(message, "MessageID")));
            RecyclerView rv = chat.findViewById(R.id.rv_chat);
            TestSupport.waitFor(() -> { // down to the newest, up to the oldest row, until the old message shows
                scroll(rv, 0);
                // The last adapter position is the oldest row. Scrolling there is what asks for
                // older history.
                scroll(rv, rv.getAdapter().getItemCount() - 1);
                return holder(chat, m -> old.equals(m.Body)) != null;
            });
            // The paged-in message is also written to the local database, not only to the adapter.
            assertEquals(old, UserInfo.database.messageModel().getMessageById(str(message, "MessageID")).Body);
            // at the oldest message, scrolling on asks for what lies before it: nothing, and nothing twice
            scroll(rv, 0);
            scroll(rv, rv.getAdapter().getItemCount() - 1);
            JsonObject later = mehmet.message(AYSE, "son"); // arrives after the history answer
            mehmet.send(later);
            TestSupport.waitFor(() -> UserInfo.database.messageModel().getMessageById(str(later, "MessageID")) != null);
            TestSupport.waitFor(() -> true);
            // Exactly one row with the old body. A second history load of the same page would add
            // a duplicate row.
            assertEquals(1, chat.getAdapter().mMessageList.stream().filter(m -> old.equals(m.Body)).count());
        }
    }

    /** Who may write: a channel's subscriber may not; a group member may until only admins may, or until removed. */
    @Test
    public void whoMayWrite_channelSubscriber_adminsOnlyGroup_removedMember() throws Exception {
        String name = "Site yönetimi " + System.nanoTime();
        try (Peer ayse = new Peer(AYSE)) {
            // AYSE creates the group with MEHMET as a participant. The test then logs in as
            // MEHMET, who opens it from the list.
            String groupID = createGroup(ayse, name, MEHMET);
            MessagingTestSupport.login(MEHMET);
            ChatActivity group = openFromList(name);
            TestSupport.waitFor(() -> group.findViewById(R.id.layout_chatbox).getVisibility() == View.VISIBLE);
            // tv_removed stays GONE while the member may write.
            assertEquals(View.GONE, group.findViewById(R.id.tv_removed).getVisibility());
            JsonObject adminsOnly = ayse.packet("set", "update_group");
            adminsOnly.addProperty("GroupID", groupID);
            adminsOnly.addProperty("GroupName", name);
            // MessageAuth 0 in update_group restricts writing to admins, as the reason text
            // awaited below shows.
            adminsOnly.addProperty("MessageAuth", 0);
            ayse.send(adminsOnly);
            waitForNoInput(group, "Bu gruba sadece yöneticiler mesaj gönderebilir.");
            JsonObject remove = ayse.packet("set", "group_remove_participant");
            remove.addProperty("GroupID", groupID);
            JsonArray removed = new JsonArray();
            removed.add(MEHMET);
            remove.add("Participants", removed);
            ayse.send(remove);
            waitForNoInput(group, "Bu gruba mesaj gönderemezsiniz çünkü artık bir katılımcısı değilsiniz.");
            group.findViewById(R.id.tv_conversation_info).performClick();
            assertNull(shadowOf(group).getNextStartedActivity()); // a removed member sees no group info

            // A channel subscriber sees the same blocked input, with the channel's reason text.
            waitForNoInput(openFromList("EatAndShare Duyurular"), "Bu kanala sadece yöneticiler mesaj gönderebilir.");
        }
    }

    /**
     * Waits until tv_removed shows exactly this reason, then checks that both input areas are
     * INVISIBLE, not GONE, so they still keep their space in the layout.
     */
    private static void waitForNoInput(ChatActivity chat, String reason) throws Exception {
        TextView removed = chat.findViewById(R.id.tv_removed);
        TestSupport.waitFor(() -> removed.getVisibility() == View.VISIBLE && reason.equals(removed.getText().toString()));
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.layout_chatbox).getVisibility());
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.rlBottom).getVisibility());
    }

    /**
     * scrollToPosition only requests a layout. Idling the main looper runs it, which binds the
     * rows at that position and dispatches any load that reaching the end starts.
     */
    private static void scroll(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts with one person: Ali Veli, a mobile number and a work e-mail. */
    public static class PhoneContacts extends TestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor;
            if (uri.getPath().startsWith("/contacts")) {
                cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                cursor.addRow(new Object[]{"1", "Ali Veli"});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
                cursor.addRow(new Object[]{"0555 111 22 33", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
            } else if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.CommonDataKinds.Email.TYPE});
                cursor.addRow(new Object[]{"ali@example.com", ContactsContract.CommonDataKinds.Email.TYPE_WORK});
            } else {
                String[] columns = {ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
                        ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME};
                cursor = new MatrixCursor(columns);
                cursor.addRow(new Object[]{"Ali", null, "Veli", "Ali Veli"});
            }
            return cursor;
        }
    }
}
