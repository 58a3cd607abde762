/*
 * Tests that NetworkChangeReceiver reconnects the singleton socket client only when a connectivity
 * broadcast finds an active network. It calls onReceive directly with CONNECTIVITY_ACTION intents
 * and switches the Robolectric shadow ConnectivityManager between no network and the original one.
 * It then advances the main looper's simulated clock to check when the reconnect happens.
 */
package com.quaberix.msgframework;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /** When the network returns the dropped socket reconnects 3 s later; the registration broadcast and offline ones do nothing. */
    @Test
    public void networkReturn_reconnectsAfter3Seconds() throws Exception {
        MessagingTestSupport.login(AYSE);
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is saved here so it can be restored after being set to null
        // below.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        SpexMesajSocketClient client = SpexMesajSocketClient.getInstance();
        NetworkChangeReceiver receiver = new NetworkChangeReceiver();
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // the socket drops (its own retry is not due yet); the broadcast sent on registration does nothing
        client.webSocketClient.closeBlocking();
        // A null token makes removeCallbacksAndMessages drop everything queued on this handler, so
        // nothing posted earlier can run during the idle windows below.
        MessageApplication.mainHandler.removeCallbacksAndMessages(null);
        receiver.onReceive(app, change);
        // idleFor runs every main-looper task due within 4 s of simulated time, which is past the
        // 3 s delay, so a reconnect scheduled by this broadcast would already show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(client.webSocketClient.isOpen());
        // offline: nothing either
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receiver.onReceive(app, change);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(client.webSocketClient.isOpen());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        receiver.onReceive(app, change);
        // The 2900 ms here and the 100 ms below add up to 3000 ms: still closed at 2.9 s, and
        // connecting once 3 s have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(client.webSocketClient.isOpen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The connection itself completes asynchronously, so the test polls isConnected instead of
        // asserting right away.
        TestSupport.waitFor(client::isConnected);
    }
}
