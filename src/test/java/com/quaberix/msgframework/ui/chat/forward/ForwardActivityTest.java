/*
 * Drives the message-forward flow end to end against two live peers and checks both what the
 * chooser offers and what arrives. Zeynep first writes to Ayşe, and Mehmet creates two groups with
 * Ayşe and Zeynep, setting MessageAuth to 0 on the second. The test then opens Ayşe's chat with
 * Mehmet, sends a recipe message and forwards it through the message menu. It starts
 * ForwardActivity from the intent the chat fired and ticks two of the checkbox rows. Zeynep's peer
 * must then receive one direct copy and one group copy, both flagged isForwarded. The target
 * helper finds those checkbox rows by their exact label.
 */
package com.quaberix.msgframework.ui.chat.forward;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static com.quaberix.msgframework.MessagingTestSupport.Peer.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.chat.ChatScreens;

import org.junit.Test;

public class ForwardActivityTest extends ChatScreens {

    /**
     * Mehmet's message forwarded to Zeynep and to a group; the choices are the chats Ayşe may write to (not a group
     * where only admins write, but the channel she runs).
     */
    @Test
    public void forward_toChatAndGroup_onlyWritableChatsOffered() throws Exception {
        // A nanosecond suffix makes the group names and recipe text unique, so the name lookups
        // and packet predicates below match only what this run created.
        long n = System.nanoTime();
        try (Peer mehmet = new Peer(MEHMET); Peer zeynep = new Peer(ZEYNEP)) {
            // Zeynep's message gives Ayşe a one-to-one chat with her, which the chooser must later
            // list; the await holds the test until Zeynep's peer sees the info/md packet.
            zeynep.send(zeynep.message(AYSE, "Selam"));
            zeynep.await(Peer.task("info", "md"));
            // createGroup returns each group's ID, which is used as GroupID in the update and
            // compared with the To field of the forwarded group copy.
            String open = createGroup(mehmet, "Yemek grubu " + n, AYSE, ZEYNEP), adminsOnly = createGroup(mehmet, "Duyurular " + n, AYSE, ZEYNEP);
            // The update_group packet re-sends the second group's name with MessageAuth set to 0,
            // and the await waits for the server's update_group reply. The assertion that this
            // group is not offered depends on this change having landed first.
            JsonObject closing = mehmet.packet("set", "update_group");
            closing.addProperty("GroupID", adminsOnly);
            closing.addProperty("GroupName", "Duyurular " + n);
            closing.addProperty("MessageAuth", 0);
            mehmet.send(closing);
            mehmet.await(p -> "update_group".equals(str(p, "Task")));
            ChatActivity chat = openChat(mehmet);
            JsonObject recipe = mehmet.message(AYSE, "Mercimek çorbası tarifi " + n);
            mehmet.send(recipe);
            // Long-presses the row of the message just sent, found by its MessageID, and picks the
            // forward item; the chat then starts ForwardActivity.
            menu(chat, str(recipe, "MessageID"), R.id.message_forward);
            ForwardActivity forward = start(ForwardActivity.class, shadowOf(chat).getNextStartedActivity());

            // The chooser fills its list asynchronously, so the test waits until both rows it will
            // tick exist before asserting or clicking.
            TestSupport.waitFor(() -> target(forward, "Zeynep Çelik") != null && target(forward, "Yemek grubu " + n) != null);
            assertTrue(target(forward, "EatAndShare Duyurular") != null);
            assertNull(target(forward, "Duyurular " + n));
            // With nothing ticked, the send button must be disabled.
            assertFalse(forward.findViewById(R.id.tv_forward_send).isEnabled());
            target(forward, "Zeynep Çelik").performClick();
            target(forward, "Yemek grubu " + n).performClick();
            forward.findViewById(R.id.tv_forward_send).performClick();
            assertTrue(forward.isFinishing());

            // The direct copy is told apart from the group copy by ConversationType "0" plus Ayşe
            // as sender. The group copy checked below carries type 1 and the group's ID in To.
            JsonObject toZeynep = zeynep.await(p -> str(recipe, "Body").equals(str(p, "Body")) && AYSE.equals(str(p, "From")) && "0".equals(str(p, "ConversationType")));
            assertTrue(toZeynep.get("isForwarded").getAsBoolean());
            JsonObject toGroup = zeynep.await(p -> str(recipe, "Body").equals(str(p, "Body")) && open.equals(str(p, "To")));
            assertTrue(toGroup.get("isForwarded").getAsBoolean());
            assertEquals(1, toGroup.get("ConversationType").getAsInt());
        }
    }

    /**
     * Walks the views of the rv_forward list and returns the first CheckBox whose text equals name
     * exactly, or null when none matches. The cast passes null through unchanged.
     */
    private static CheckBox target(ForwardActivity forward, String name) {
        return (CheckBox) TestSupport.find(forward.findViewById(R.id.rv_forward), v -> v instanceof CheckBox && name.equals(((CheckBox) v).getText().toString()));
    }
}
