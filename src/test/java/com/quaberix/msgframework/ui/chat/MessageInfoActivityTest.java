/*
 * Tests the message info screen for the three kinds of conversation. Peers report delivery (2) or
 * reading (3) of Ayşe's messages with "ums" packets. The test then opens the info screen from the
 * message's long-press menu. A group lists people under seen or delivered; a channel shows counts;
 * a one-to-one chat shows times, or "..." before a status arrives.
 */
package com.quaberix.msgframework.ui.chat;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;

import org.junit.Test;

import java.util.Arrays;

public class MessageInfoActivityTest extends ChatScreens {

    /** In a group, who saw and who only received Ayşe's message; in her channel, how many did. */
    @Test
    public void messageInfo_groupPerParticipant_channelReport() throws Exception {
        String name = "Proje " + System.nanoTime();
        try (Peer mehmet = new Peer(MEHMET); Peer zeynep = new Peer(ZEYNEP)) {
            // Mehmet creates the group, so Ayşe and Zeynep are members and both peers receive her
            // messages.
            createGroup(mehmet, name, AYSE, ZEYNEP);
            MessagingTestSupport.login(AYSE);
            ChatActivity group = openFromList(name);
            String id = send(group, "Toplantı saat beşte");
            // Mehmet only receives the message while Zeynep reads it, so each lands in a different
            // list.
            status(mehmet, id, 2);
            status(zeynep, id, 3);
            menu(group, id, R.id.message_info);
            MessageInfoActivity info = start(MessageInfoActivity.class, shadowOf(group).getNextStartedActivity());
            // Both sections show only after the statuses arrive, so the test waits for both to be
            // visible.
            TestSupport.waitFor(() -> info.findViewById(R.id.ll_seen).getVisibility() == View.VISIBLE
                    && info.findViewById(R.id.ll_delivered).getVisibility() == View.VISIBLE);
            assertEquals("Zeynep Çelik", name(info.findViewById(R.id.rv_seen)));
            assertEquals("Mehmet Kaya", name(info.findViewById(R.id.rv_delivered)));

            ChatActivity channel = openFromList("EatAndShare Duyurular");
            String news = send(channel, "Yarın yeni menü");
            // Each reader must hold the channel message before reporting on it; the gcmr round
            // trip then holds the loop until the server has that reader's status.
            for (Peer reader : new Peer[]{mehmet, zeynep}) {
                status(reader, news, reader == mehmet ? 2 : 3);
                JsonObject counted = reader.packet("get", "gcmr"); // answered once the server has the status
                counted.addProperty("MessageID", news);
                reader.send(counted);
                reader.await(Peer.task("result", "gcmr"));
            }
            menu(channel, news, R.id.message_info);
            MessageInfoActivity channelInfo = start(MessageInfoActivity.class, shadowOf(channel).getNextStartedActivity());
            // Expected counts: one reader saw it (Zeynep, 3) and two got it, since a seen message
            // also counts as delivered.
            TestSupport.waitFor(() -> texts(channelInfo.findViewById(R.id.rv_one_to_one)).equals(Arrays.asList("Okundu", "1 kişi", "Teslim edildi", "2 kişi")));
        }
    }

    /** One to one: "..." until Mehmet's phone has the message, then when it got it, then when he read it. */
    @Test
    public void messageInfo_oneToOne_deliveredThenSeen() throws Exception {
        try (Peer mehmet = new Peer(MEHMET)) {
            ChatActivity chat = openChat(mehmet);
            String id = send(chat, "Yarın görüşürüz");
            // The info screen is opened only once Mehmet's peer holds the message, so it starts
            // with no status.
            mehmet.await(p -> id.equals(str(p, "MessageID")));
            menu(chat, id, R.id.message_info);
            MessageInfoActivity info = start(MessageInfoActivity.class, shadowOf(chat).getNextStartedActivity());
            View rows = info.findViewById(R.id.rv_one_to_one);
            TestSupport.waitFor(() -> texts(rows).equals(Arrays.asList("Okundu", "...", "Teslim edildi", "...")));
            ums(mehmet, id, 2);
            // After the delivered report, the fourth text becomes an HH:MM time while the seen
            // time is still "...".
            TestSupport.waitFor(() -> texts(rows).size() == 4 && texts(rows).get(3).matches("\\d\\d:\\d\\d") && texts(rows).get(1).equals("..."));
            ums(mehmet, id, 3);
            TestSupport.waitFor(() -> texts(rows).get(1).matches("\\d\\d:\\d\\d"));
        }
    }

    private static String send(ChatActivity chat, String text) throws Exception {
        // The nanoTime suffix makes the body unique, and the new row is found by that body.
        String body = text + " " + System.nanoTime();
        ((TextView) chat.findViewById(R.id.et_message)).setText(body);
        chat.findViewById(R.id.btn_send).performClick();
        // The ID is read from the drawn row's message, as the app assigned it.
        return waitForHolder(chat, m -> body.equals(m.Body)).message.MessageID;
    }

    /** The reader's app reports the message delivered (2) or seen (3). */
    private static void status(Peer reader, String messageID, int status) throws InterruptedException {
        // Waiting for the message packet first means no status is reported for a message the
        // reader has not received.
        reader.await(p -> messageID.equals(str(p, "MessageID")) && "message".equals(str(p, "Type")));
        ums(reader, messageID, status);
    }

    private static void ums(Peer reader, String messageID, int status) {
        JsonObject ums = reader.packet("set", "ums");
        ums.addProperty("MessageID", messageID);
        ums.addProperty("Status", status);
        reader.send(ums);
    }

    private static String name(View list) throws Exception {
        // Waits until the list has drawn at least one text before reading the first.
        TestSupport.waitFor(() -> texts(list).size() > 0);
        return texts(list).get(0);
    }
}
