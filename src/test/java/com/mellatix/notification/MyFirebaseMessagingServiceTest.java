/*
 * Checks the app's Firebase messaging service end to end under Robolectric. A logged-in user gets
 * a new push token, which must be stored in UserInfo and then registered on the messaging server,
 * as seen in the MessageApplication log and in the server's store. A message event is then
 * delivered, and the test looks for the line the service logs for it under the "testtest" tag. The
 * user must log in first so the server has an account to attach the token to.
 */
package com.mellatix.notification;

import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mellatix.EatAndShareTestSupport;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessageApplication;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /** Delivers the intent to the app's messaging service as Firebase does. */
    private static void deliver(Intent intent) {
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newToken_reachesMessagingServer_receivedPushIsHandled() throws Exception {
        // The token goes to the server under this user, and the server's copy is read back later
        // by USER_EMAIL.
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);
        // The nanoTime suffix gives a value no earlier run stored, so the server-side assertion
        // can only pass through this delivery.
        String token = "token-" + System.nanoTime();
        // Only log text written after this point is searched, so a success line from an earlier
        // registration can't satisfy the wait.
        int logStart = MessageApplication.log.length();
        deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
        assertEquals(token, UserInfo.pushToken);
        // the server answers the register_push_token packet and keeps the token for the user
        TestSupport.waitFor(() -> MessageApplication.log.substring(Math.min(logStart, MessageApplication.log.length()))
                .contains("\"Task\":\"register_push_token\",\"Success\":true"));
        // The server keeps the token on the user record as well as acknowledging the packet.
        assertEquals(token, Store.get().user(USER_EMAIL).pushToken);

        // The service reads the "From" and "Body" extras; the expected log line joins them with a
        // hyphen after "onMessageReceived: ".
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("From", "ayse@example.com").putExtra("Body", "See you at eight"));
        boolean handled = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("testtest")) {
            // The flag is ORed across every item so that a match anywhere in the tag's log counts,
            // whatever was logged before or after it.
            handled |= item.msg.equals("onMessageReceived: ayse@example.com-See you at eight");
        }
        assertTrue(handled);
    }
}
