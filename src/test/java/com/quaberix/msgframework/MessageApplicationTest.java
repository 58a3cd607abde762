/*
 * Tests MessageApplication's process-wide state. It checks the static values left after the
 * application starts and fetching a JWT from the server. It also checks that the message and call
 * sockets close and reopen with the process lifecycle, and that closing the message socket does
 * not block on a silent server. Tests that use the server first call MessagingTestSupport.reset or
 * login, which clear statics left by an earlier test. The token test points UserInfo.context at a
 * wrapper with another password and restores the application in a finally block.
 */
package com.quaberix.msgframework;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.gson.JsonObject;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.call.webrtc.WebRtcClient;
import com.quaberix.msgframework.utils.UserInfo;

import org.java_websocket.client.WebSocketClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MessageApplicationTest {

    /** The application start loads the keys from settings, builds both Gson instances and opens the database. */
    @Test
    public void onCreate_loadsKeysBuildsGsonAndOpensDatabase() {
        // Robolectric has already created the application and run its onCreate before the test
        // body, so only the results are checked.
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.settings_file_key), MessageApplication.fileEncryptKey);
        assertEquals(app.getString(R.string.settings_message_key), MessageApplication.messageEncryptKey);
        assertEquals(app.getString(R.string.settings_packet_key), MessageApplication.packetEncryptKey);
        assertNotNull(MessageApplication.mainHandler);

        // Date(0) is the epoch, so the expected text fixes both the ISO format with milliseconds
        // and output in UTC.
        Message message = new Message();
        message.MessageID = "m1";
        message.Body = "Merhaba";
        message.CreateDate = new Date(0);
        message.isSync = false;
        JsonObject json = UserInfo.gson.toJsonTree(message, Message.class).getAsJsonObject();
        assertEquals("1970-01-01T00:00:00.000Z", json.get("CreateDate").getAsString());
        // UserInfo.gson leaves isSync out of the JSON, yet reading that JSON back still yields the
        // Body.
        assertFalse(json.has("isSync"));
        assertEquals("Merhaba", UserInfo.gson.fromJson(json, Message.class).Body);
        assertEquals("1970-01-01T00:00:00.000Z", UserInfo.gsonForMessage.toJsonTree(message).getAsJsonObject().get("CreateDate").getAsString());

        // Inserting and reading back by id shows the database opened at start-up is usable.
        UserInfo.database.messageModel().insertMessage(message);
        assertEquals("Merhaba", UserInfo.database.messageModel().getMessageById("m1").Body);
    }

    /** The JWT for the app's credentials is stored; wrong credentials end in onError with the server's answer. */
    @Test
    public void getToken_storesToken_wrongCredentialsGoToOnError() throws Exception {
        MessagingTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // One slot set by either callback; null means no answer yet, which waitFor polls for.
        String[] outcome = new String[1];
        MessageApplication.TokenListener listener = new MessageApplication.TokenListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "ok";
            }

            @Override
            public void onError(String message) {
                outcome[0] = "error " + message;
            }
        };
        MessageApplication.getToken(app, listener);
        TestSupport.waitFor(() -> outcome[0] != null);
        assertEquals("ok", outcome[0]);
        // A JWT has three dot-separated parts: header, payload and signature.
        assertEquals(3, MessageApplication.jwtToken.split("\\.").length);
        assertEquals(MessageApplication.jwtToken, SharedPrefUtil.getInstance(app).getString("jwtToken"));

        // the same app with another password in its settings
        Resources real = app.getResources();
        // Resources over the same assets and configuration that differ only in the JWT password
        // string; every other id goes to the real lookup.
        Resources wrong = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.settings_jwt_password ? "not-the-password" : super.getString(id);
            }
        };
        // getToken still receives app itself, so the expected failure shows that it reads the
        // password through UserInfo.context.
        UserInfo.context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return wrong;
            }
        };
        try {
            // Cleared so the wait below cannot end on the earlier "ok".
            outcome[0] = null;
            MessageApplication.getToken(app, listener);
            TestSupport.waitFor(() -> outcome[0] != null);
            // Passing the outcome as the failure message shows the actual answer if the check
            // fails.
            assertTrue(outcome[0], outcome[0].startsWith("error") && outcome[0].contains("invalid_credentials"));
        } finally {
            UserInfo.context = app;
        }
    }

    /** When the process goes to the background the message and call sockets close; back in the foreground they reconnect. */
    @Test
    public void processStop_closesSocket_resumeReconnects() throws Exception {
        MessagingTestSupport.login(AYSE);
        // Installs ProcessLifecycleOwner, whose start and stop events drive isBackground, as the
        // asserts below show.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        SpexMesajSocketClient client = SpexMesajSocketClient.getInstance();
        // The signaling socket opens asynchronously after login, so the test waits for it before
        // checking that it closes.
        TestSupport.waitFor(() -> signaling() != null && signaling().isOpen());
        // Kept in a local, because a reconnect would put a new socket behind signaling(); the
        // asserts must check the one that was open.
        WebSocketClient signaling = signaling();

        // Stopping the only started activity makes the whole process count as stopped.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // ProcessLifecycleOwner waits 700 ms
        assertTrue(MessageApplication.isBackground);
        assertFalse(client.webSocketClient.isOpen());
        assertFalse(signaling.isOpen());
        // the closes finish on the sockets' own threads, as they do long before a person comes back
        TestSupport.waitFor(() -> client.webSocketClient.isClosed() && signaling.isClosed());
        // Ten seconds of main-looper time covers any delayed reconnect, and the client must still
        // be disconnected afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse("no reconnect in the background", client.isConnected());

        // Restarting the activity brings the process back to the foreground, which clears
        // isBackground and must reopen both sockets.
        screen.restart().resume();
        assertFalse(MessageApplication.isBackground);
        TestSupport.waitFor(() -> client.isConnected() && signaling().isOpen());
        // Ends with the activity destroyed and past the lifecycle delay, so the next test does not
        // inherit a started screen.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Going to the background does not wait for a server that leaves the socket's close unanswered. */
    @Test
    public void closeMessageSocket_doesNotWaitForTheServersAnswer() throws Exception {
        MessagingTestSupport.reset();
        // Port chosen by the system, backlog 1, loopback only; try-with-resources closes it when
        // the test ends.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread silent = new Thread(() -> {
                try (Socket s = server.accept()) { // answers the opening handshake, then nothing until interrupted
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String key = null;
                    // Reads header lines up to the blank line that ends the request, keeping the
                    // Sec-WebSocket-Key value; 18 is the length of that header name including its
                    // colon.
                    for (String line; !(line = in.readLine()).isEmpty(); )
                        if (line.toLowerCase().startsWith("sec-websocket-key:")) key = line.substring(18).trim();
                    // The WebSocket opening handshake's accept value: Base64 of the SHA-1 of the
                    // client key joined with the protocol's fixed GUID. Without it the client
                    // refuses the upgrade.
                    String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                    s.getOutputStream().write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    // Keeps the connection open without sending anything, including any reply to a
                    // close frame, until interrupted.
                    Thread.sleep(10_000);
                } catch (Exception e) {
                    // interrupted: the server hangs up
                }
            });
            silent.start();
            WebSocketClient socket = new MessagingTestSupport.Listener("ws://127.0.0.1:" + server.getLocalPort());
            // connectBlocking returns true only once the handshake answered above has been
            // accepted.
            assertTrue(socket.connectBlocking());
            // Replaces the app's socket, so closeMessageSocket acts on this connection to the
            // silent server.
            SpexMesajSocketClient.getInstance().webSocketClient = socket;

            // Runs on its own thread, so join(2000) bounds the wait instead of hanging the test.
            Thread closing = new Thread(MessageApplication::closeMessageSocket);
            closing.start();
            closing.join(2000);
            assertFalse("still waiting for the server to answer the close", closing.isAlive());
            // Interrupting the sleep ends the server thread, and joining it ensures it has stopped
            // before the server socket is closed.
            silent.interrupt();
            silent.join();
        }
    }

    /** The call signaling socket (opened after the login when calls are on). */
    private static WebSocketClient signaling() {
        // Null before the call client exists; the signaling socket is reached through its
        // WebSocketManager.
        WebRtcClient calls = MessageApplication.systemWebRTCObject.webRtcClient;
        return calls == null ? null : calls.getWebSocketManager().getSocket();
    }
}
