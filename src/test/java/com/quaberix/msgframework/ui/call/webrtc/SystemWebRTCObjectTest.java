/*
 * Robolectric tests of the app-wide WebRTC signaling object. Logging in connects it to the
 * signaling server, so that an incoming call opens CallActivity. A reconnect of the message socket
 * keeps the same client and signaling socket. call() refuses a call to oneself and does nothing
 * while disconnected. The tests share static state: SystemWebRTCObject.isConnected,
 * WebRtcClient.peers and the MessageApplication instance. So the first test resets the session at
 * both ends, and no user stays registered on the server for later tests.
 */
package com.quaberix.msgframework.ui.call.webrtc;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static com.quaberix.msgframework.MessagingTestSupport.ZEYNEP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.call.CallActivity;
import com.quaberix.msgframework.ui.call.CallParty;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SystemWebRTCObjectTest {

    /** Once the messaging session starts, the app is on the signaling server as the user: before, a call to her finds nobody. */
    @Test
    public void sessionStart_joinsTheSignalingServer() throws Exception {
        // Resetting first ensures no earlier test left ZEYNEP registered. Otherwise the first call
        // would reach her and not get the NOT_REGISTERED reply.
        MessagingTestSupport.reset();
        try (CallParty mehmet = new CallParty(MEHMET, "Mehmet Kaya")) {
            mehmet.call(ZEYNEP, true);
            // This reply is the proof that ZEYNEP is absent from the signaling server before
            // login.
            mehmet.await("NOT_REGISTERED");

            MessagingTestSupport.login(ZEYNEP);
            // Joining the server after login is asynchronous. Polling isConnected keeps the second
            // call from racing the registration.
            TestSupport.waitFor(() -> SystemWebRTCObject.isConnected);
            // After login the object carries the user's display name, not the id.
            assertEquals("Zeynep Çelik", MessageApplication.systemWebRTCObject.visibleName);
            mehmet.call(ZEYNEP, true);
            Application app = RuntimeEnvironment.getApplication();
            // The incoming call is started on the application, not from a visible activity, so the
            // application's shadow is polled until an intent is queued.
            TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent ringing = shadowOf(app).getNextStartedActivity();
            assertEquals(CallActivity.class.getName(), ringing.getComponent().getClassName());
            // The ringing side gets the caller's id in peerId and incoming=true. The false default
            // makes a missing extra fail the check.
            assertEquals(MEHMET, ringing.getStringExtra("peerId"));
            assertTrue(ringing.getBooleanExtra("incoming", false));
        } finally {
            MessagingTestSupport.reset(); // Zeynep leaves the signaling server (other tests call her there)
        }
    }

    /** The message socket's reconnect logs in again but keeps the one signaling connection. */
    @Test
    public void sessionReconnect_keepsTheSignalingConnection() throws Exception {
        // AYSE is logged in as the call side. The client and its socket are captured before the
        // drop so they can be compared by identity afterwards.
        CallParty.login(AYSE);
        WebRtcClient client = MessageApplication.systemWebRTCObject.webRtcClient;
        WebSocketClient signaling = client.getWebSocketManager().getSocket();
        // closeBlocking drops only the message socket. The signaling socket captured above is left
        // alone.
        SpexMesajSocketClient.getInstance().webSocketClient.closeBlocking();
        // Advancing the main looper clock by five seconds lets a delayed reconnect run. The wait
        // below then polls until the message socket is open again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> SpexMesajSocketClient.getInstance().isConnected());
        // Runs the work the reconnect posted to the main thread, so the checks see the state after
        // the new login.
        shadowOf(Looper.getMainLooper()).idle();
        // Identity, not equality: the reconnect must not build a second client.
        assertSame(client, MessageApplication.systemWebRTCObject.webRtcClient);
        assertTrue(signaling.isOpen());
    }

    /** A call to oneself is an error and sends nothing; without the signaling connection no call is placed. */
    @Test
    public void callRules() throws Exception {
        CallParty.login(AYSE);
        // Each callback appends its word. One string then shows both which callbacks fired and in
        // what order.
        StringBuilder events = new StringBuilder();
        SystemWebRTCObject.WebRTCCallListener listener = new SystemWebRTCObject.WebRTCCallListener() {
            @Override
            public void onCallStart() {
                events.append("start ");
            }

            @Override
            public void onCallSuccess() {
                events.append("success ");
            }

            @Override
            public void onCallError() {
                events.append("error ");
            }
        };
        // Calling one's own id reports start and then error, and no entry is added to the static
        // peers map.
        MessageApplication.systemWebRTCObject.call(AYSE, true, listener);
        assertEquals("start error ", events.toString());
        assertTrue(WebRtcClient.peers.isEmpty());

        // Clearing the static flag makes the object see no signaling connection without closing
        // the socket.
        SystemWebRTCObject.isConnected = false;
        MessageApplication.systemWebRTCObject.call(MEHMET, true, listener);
        // The string is unchanged from the first call, so this call fired no callback at all, not
        // even start.
        assertEquals("start error ", events.toString());
        assertTrue(WebRtcClient.peers.isEmpty());
    }
}
