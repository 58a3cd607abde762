/*
 * Robolectric test of calling from a chat. The Peer is MEHMET's messaging connection, which opens
 * the chat; the CallParty is his call side, which checks each incoming call's kind. After the
 * video and audio buttons are pressed, the reopened chat shows outgoing missed-call rows, and
 * tapping one places an audio call again.
 */
package com.quaberix.msgframework.ui.chat;

import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;

import android.view.View;
import android.widget.TextView;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.call.CallParty;
import com.quaberix.msgframework.ui.call.webrtc.SystemWebRTCObject;

import org.junit.Test;

public class ChatCallTest extends ChatScreens {

    /** From a chat: its video and audio buttons call the other side. The missed calls show in the chat; a tap calls back. */
    @Test
    public void callButtons_callTheOtherSide_missedCallRowCallsBack() throws Exception {
        CallParty.prepare();
        try (Peer mehmetsPhone = new Peer(MEHMET); CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            ChatActivity chat = openChat(mehmetsPhone);
            // The call buttons need the signaling connection, so the test waits for it first.
            TestSupport.waitFor(() -> SystemWebRTCObject.isConnected);
            chat.findViewById(R.id.btn_video_call).performClick();
            // assertCalled(true) expects a video call and assertCalled(false) an audio call.
            mehmet.assertCalled(true);
            chat.findViewById(R.id.btn_audio_call).performClick();
            mehmet.assertCalled(false);

            ChatActivity reopened = openFromList("Mehmet Kaya");
            View list = reopened.findViewById(R.id.rv_chat), missed[] = new View[1];
            TestSupport.waitFor(() -> (missed[0] = TestSupport.find(list, v -> v.getId() == R.id.tv_body
                    && ((TextView) v).getText().toString().startsWith("Giden Cevapsız Sesli Arama"))) != null);
            while (missed[0].getParent() != list) missed[0] = (View) missed[0].getParent();
            missed[0].performClick();
            mehmet.assertCalled(false);
        }
    }
}
