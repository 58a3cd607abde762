/*
 * Drives the call screen under Robolectric, with CallParty playing the other user over the
 * signaling server and the org.webrtc test connection. Each test first signs the app in through
 * CallParty.login. It then either dials from the app (dial) or lets the party send an OFFER, and
 * builds the screen from the started intent. It checks the screen's views, the signaling messages
 * exchanged, toasts, audio and camera state. A screen has to be finishing before CallParty.close
 * destroys it, because its onDestroy writes the call log entry. assertLogged then checks that
 * entry both in the local database and on the server.
 */
package com.quaberix.msgframework.ui.call;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.MessagingTestSupport.Peer;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Call;
import com.quaberix.msgframework.db.Conversation;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.AudioTrack;
import org.webrtc.MediaSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CallActivityTest {

    /** Ayşe's video call is answered, both are in the call with the timer running; her hang-up closes both and logs it. */
    @Test
    public void videoCallAnswered_bothActive_hangUpClosesBothAndLogsTheCall() throws Exception {
        // Grants camera and microphone, clears any call left in WebRtcClient's static state, and
        // waits for the signaling connection.
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            ActivityController<CallActivity> screen = dial(MEHMET, "Mehmet Kaya", true);
            CallActivity activity = screen.get();
            // The app's OFFER carries the caller's visible name and the video switch in its
            // payload.
            JsonObject offer = mehmet.await("OFFER");
            assertTrue(offer.getAsJsonObject("payload").get("VideoEnabled").getAsBoolean());
            assertEquals("Ayşe Demir", offer.getAsJsonObject("payload").get("VisibleName").getAsString());
            // Before the answer the name view holds the ringing text; once the call is active it
            // shows the plain name (checked below).
            assertEquals("Mehmet Kaya Aranıyor", text(activity, R.id.tv_caller_name));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel_end_call).getVisibility());
            TestSupport.savePng(activity, "call-ringing");

            // The party sets the offer as its remote description and creates an answer, which its
            // onCreateSuccess sends as ANSWER.
            mehmet.answer(offer);
            // Requires the party's ICE connection and a duration ending in ":01", meaning the
            // timer has counted at least one second.
            TestSupport.waitFor(() -> mehmet.connected && text(activity, R.id.tv_duration).endsWith(":01"));
            // The app's stream reached the party with one video track because the call was dialed
            // with video.
            assertEquals(1, mehmet.remoteStream.videoTracks.size());
            assertEquals("Mehmet Kaya", text(activity, R.id.tv_caller_name));
            assertEquals(View.GONE, activity.findViewById(R.id.iv_caller_image).getVisibility());
            TestSupport.savePng(activity, "call-active");

            click(activity, R.id.btn_cancel_end_call);
            mehmet.await("ENDCALL");
            // The hang-up finishes the screen; close destroys it so the call gets logged.
            CallParty.close(screen);
            assertLogged(mehmet.connectionId, AYSE, MEHMET, "video", true);
        }
    }

    /** For the callee: Mehmet's audio call rings, Ayşe answers, his hang-up closes and logs it. */
    @Test
    public void incomingAudioCall_rings_answered_callerHangsUp() throws Exception {
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            // The party's OFFER makes the app start the call screen off the main thread, which
            // openCallScreen waits for.
            mehmet.call(AYSE, false);
            ActivityController<CallActivity> screen = CallParty.openCallScreen();
            CallActivity activity = screen.get();
            assertEquals("Mehmet Kaya Arıyor", text(activity, R.id.tv_caller_name));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_answer).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_reject).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_cancel_end_call).getVisibility());
            // An audio call starts with the speakerphone off; the video call in callControls
            // starts with it on.
            assertFalse(audio().isSpeakerphoneOn());
            // Vibration is only checked after 300 ms of main-looper time have run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

            click(activity, R.id.btn_answer);
            mehmet.await("ANSWER");
            TestSupport.waitFor(() -> mehmet.connected && text(activity, R.id.tv_duration).endsWith(":01"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_cancel_end_call).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.btn_answer).getVisibility());

            // ENDCALL from the party also closes its own peer connection.
            mehmet.signal("ENDCALL");
            CallParty.close(screen);
            // Mehmet is logged as the caller, and the call counts as answered because it has an
            // end date.
            assertLogged(mehmet.connectionId, MEHMET, AYSE, "audio", true);
        }
    }

    /** The callee declines (the caller is told and closes); the reject button declines an incoming call. */
    @Test
    public void decline() throws Exception {
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            ActivityController<CallActivity> screen = dial(MEHMET, "Mehmet Kaya", false);
            mehmet.await("OFFER");
            // A REJECT from the callee makes the caller's screen finish and show the rejection
            // toast.
            mehmet.signal("REJECT");
            CallParty.close(screen);
            assertEquals("Mehmet Kaya tarafından arama reddedildi.", ShadowToast.getTextOfLatestToast());

            mehmet.call(AYSE, true);
            screen = CallParty.openCallScreen();
            click(screen.get(), R.id.btn_reject);
            mehmet.await("REJECT");
            CallParty.close(screen);
            // A declined call is logged without an end date, so answered is false.
            assertLogged(mehmet.connectionId, MEHMET, AYSE, "video", false);
        }
    }

    /** The caller cancels before the answer, on either side. */
    @Test
    public void cancelBeforeAnswer() throws Exception {
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            ActivityController<CallActivity> screen = dial(MEHMET, "Mehmet Kaya", true);
            mehmet.await("OFFER");
            // Cancelling before the answer sends CANCEL to the callee.
            click(screen.get(), R.id.btn_cancel_end_call);
            mehmet.await("CANCEL");
            CallParty.close(screen);

            mehmet.call(AYSE, false);
            screen = CallParty.openCallScreen();
            // A CANCEL from the caller closes the ringing screen and shows a toast.
            mehmet.signal("CANCEL");
            CallParty.close(screen);
            assertEquals("Mehmet Kaya tarafından arama iptal edildi.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** An incoming call nobody answers times out after 40 s of ringing; the caller is told by TIMEOUT. */
    @Test
    public void noAnswerFor40Seconds_timesOut() throws Exception {
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            mehmet.call(AYSE, true);
            ActivityController<CallActivity> screen = CallParty.openCallScreen();
            // At 39.9 s of ringing the screen is still open; the 100 ms below reach exactly 40 s,
            // when it finishes and sends TIMEOUT.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(39_900));
            assertFalse(screen.get().isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            mehmet.await("TIMEOUT");
            CallParty.close(screen);

            screen = dial(MEHMET, "Mehmet Kaya", true);
            mehmet.await("OFFER");
            // On the caller's side a TIMEOUT from the callee ends the call with the no-answer
            // toast.
            mehmet.signal("TIMEOUT");
            CallParty.close(screen);
            assertEquals("Mehmet Kaya kullanıcısı cevap vermedi.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A call to a user in a call gets BUSY, on either side. */
    @Test
    public void busy() throws Exception {
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya"); CallParty zeynep = new CallParty(ZEYNEP, "Zeynep Çelik")) {
            mehmet.call(AYSE, false);
            ActivityController<CallActivity> screen = CallParty.openCallScreen();
            click(screen.get(), R.id.btn_answer);
            TestSupport.waitFor(() -> mehmet.connected);
            // While Ayşe is in the call with Mehmet, Zeynep's OFFER is answered with BUSY; no
            // second screen starts and the current one stays open.
            zeynep.call(AYSE, false);
            zeynep.await("BUSY");
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertFalse(screen.get().isFinishing());
            mehmet.signal("ENDCALL");
            CallParty.close(screen);

            screen = dial(ZEYNEP, "Zeynep Çelik", false);
            zeynep.await("OFFER");
            // A BUSY from the callee ends the outgoing call with the busy toast.
            zeynep.signal("BUSY");
            CallParty.close(screen);
            assertEquals("Zeynep Çelik kullanıcısı başka bir görüşmede.", ShadowToast.getTextOfLatestToast());
        }
    }

    /** A call to a user who is not on the signaling server ends with NOT_REGISTERED. */
    @Test
    public void calleeNotReachable() throws Exception {
        CallParty.login(AYSE);
        // Zeynep has no CallParty here, so she is not on the signaling server and the screen
        // finishes by itself.
        ActivityController<CallActivity> screen = dial(ZEYNEP, "Zeynep Çelik", true);
        CallParty.close(screen);
        assertEquals("Zeynep Çelik kullanıcısına ulaşılamadı.", ShadowToast.getTextOfLatestToast());
        // The failed call leaves no peer in WebRtcClient's static map.
        assertTrue(WebRtcClient.peers.isEmpty());
    }

    /** In a video call: microphone off and on, switch camera, camera off (the button then works the speaker) and on. */
    @Test
    public void callControls() throws Exception {
        // Camera 0 keeps the default facing and camera 1 faces front; a video call first opens
        // camera 1.
        Camera.CameraInfo back = new Camera.CameraInfo(), front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        CallParty.login(AYSE);
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            ActivityController<CallActivity> screen = dial(MEHMET, "Mehmet Kaya", true);
            CallActivity activity = screen.get();
            mehmet.answer(mehmet.await("OFFER"));
            TestSupport.waitFor(() -> mehmet.connected);
            WebRtcClient client = MessageApplication.systemWebRTCObject.webRtcClient;
            AudioTrack mic = client.localMS.audioTracks.get(0);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            assertTrue(audio().isSpeakerphoneOn());

            click(activity, R.id.btn_disable_mic);
            assertFalse(mic.enabled());
            click(activity, R.id.btn_disable_mic);
            assertTrue(mic.enabled());

            click(activity, R.id.btn_change_camera);
            assertEquals(0, ShadowCamera.getLastOpenedCameraId());

            // Turning the camera off ends the video source and shows the blur view over the
            // picture.
            click(activity, R.id.btn_disable_camera);
            assertEquals(MediaSource.State.ENDED, client.videoSource.state());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.blurView).getVisibility());
            // With the camera off, the change-camera button toggles the speakerphone: off, on,
            // then off again before the camera returns.
            click(activity, R.id.btn_change_camera);
            assertFalse(audio().isSpeakerphoneOn());
            click(activity, R.id.btn_change_camera);
            assertTrue(audio().isSpeakerphoneOn());
            click(activity, R.id.btn_change_camera);
            click(activity, R.id.btn_disable_camera);
            // Turning the camera back on makes the video source live and turns the speakerphone on
            // again, even though it was off.
            assertEquals(MediaSource.State.LIVE, client.videoSource.state());
            assertTrue(audio().isSpeakerphoneOn());

            // Switching again returns to the front camera, id 1.
            click(activity, R.id.btn_change_camera);
            assertEquals(1, ShadowCamera.getLastOpenedCameraId());
            click(activity, R.id.btn_cancel_end_call);
            mehmet.await("ENDCALL");
            CallParty.close(screen);
        }
    }

    /** Ayşe's call Mehmet does not answer leaves a missed-call message in their chat, on both sides. */
    @Test
    public void missedOutgoingCall_leavesAMissedCallMessageInTheChat() throws Exception {
        CallParty.login(AYSE);
        // mehmetsPhone is Mehmet's messaging socket, which receives the chat message the app sends
        // once the call goes unanswered.
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya"); Peer mehmetsPhone = new Peer(MEHMET)) {
            ActivityController<CallActivity> screen = dial(MEHMET, "Mehmet Kaya", false);
            mehmet.await("OFFER");
            mehmet.signal("TIMEOUT");
            CallParty.close(screen);

            JsonObject missed = mehmetsPhone.await(p -> "message".equals(Peer.str(p, "Type")) && AYSE.equals(Peer.str(p, "From")));
            // The message has type 20, and its body names the call type.
            assertEquals(20, missed.get("MessageType").getAsInt());
            assertEquals("{\"type\": \"audio\"}", missed.get("Body").getAsString());
            Conversation chat = UserInfo.database.conversationModel().getConversation(MEHMET);
            Message stored = UserInfo.database.messageModel().getMessageById(missed.get("MessageID").getAsString());
            // The stored copy belongs to the app's existing conversation with Mehmet.
            assertEquals(chat.ConversationID, stored.ConversationID);
            assertLogged(mehmet.connectionId, AYSE, MEHMET, "audio", false);
        }
    }

    /** Starts the call screen as the chat, the calls tab and the new call screen do. */
    private static ActivityController<CallActivity> dial(String peerId, String visibleName, boolean video) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the static name and photo fields the way the app's own callers do before starting
        // the screen.
        CallActivity.lastVisibleName = visibleName;
        CallActivity.lastPhotoURL = "";
        app.startActivity(new Intent(app, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("incoming", false).putExtra("peerId", peerId).putExtra("videoEnabled", video));
        // The Robolectric application only records the started intent; openCallScreen builds the
        // activity from it.
        return CallParty.openCallScreen();
    }

    /** The call is in the call log (answered: with an end date) and, by add_call, on the server: in the other side's calls. */
    private static void assertLogged(String callID, String from, String to, String type, boolean answered) throws Exception {
        Call[] call = new Call[1];
        // Keeps the call whose CallID matches from each list the observer receives.
        UserInfo.database.callModel().getCalls().observeForever(list -> list.stream().filter(c -> c.CallID.equals(callID)).forEach(c -> call[0] = c));
        TestSupport.waitFor(() -> call[0] != null);
        // All four fields are compared as one string so that a failure shows every field; answered
        // corresponds to having an end date.
        String expected = from + " " + to + " " + type + " " + answered;
        assertEquals(expected, call[0].From + " " + call[0].To + " " + call[0].Type + " " + (call[0].EndDate != null));
        // Waits until the server has handled the add_call the screen sent.
        MessagingTestSupport.roundTrip(); // the server has handled the add_call
        // Queries as whichever side is not Ayşe; for example, a call from Ayşe to Mehmet is read
        // back as Mehmet.
        try (Peer other = new Peer(from.equals(AYSE) ? to : from)) {
            other.send(other.packet("get", "get_calls"));
            JsonObject logged = null;
            for (JsonElement c : other.await(Peer.task("result", "get_calls")).getAsJsonArray("Calls"))
                if (callID.equals(Peer.str(c.getAsJsonObject(), "CallID"))) logged = c.getAsJsonObject();
            assertNotNull(logged);
            // On the server, answered corresponds to the presence of an EndDate property.
            assertEquals(expected, Peer.str(logged, "From") + " " + Peer.str(logged, "To") + " " + Peer.str(logged, "Type") + " " + logged.has("EndDate"));
        }
    }

    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    private static String text(CallActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(CallActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the work posted by the click, so assertions see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
