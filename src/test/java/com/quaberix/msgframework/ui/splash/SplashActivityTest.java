/*
 * Drives the launcher SplashActivity under Robolectric and checks which screen it starts next.
 * With a stored user it goes to the main screen, with none to login, and with a saved PIN to
 * PinActivity first. launch seeds the preferences and waits until the splash has queued a start.
 * next takes that start off the queue and checks its target. The @After hook empties the PIN
 * again, so the "123456" stored by one test cannot make a later launch stop at PinActivity.
 */
package com.quaberix.msgframework.ui.splash;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.db.Message;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.chat.ChatActivity;
import com.quaberix.msgframework.ui.login.LoginActivity;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.pin.PinActivity;
import com.quaberix.msgframework.utils.Consts;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** A fresh app whose last session was userID's (empty: nobody logged in), then the launcher's splash. */
    static SplashActivity launch(String userID, Intent intent) throws Exception {
        // The user ID and a token built from it are written before the activity is built, so the
        // splash sees them when it starts; an empty ID gives the token "token-".
        MessagingTestSupport.reset();
        Utility.saveString("UserID", userID);
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString(Consts.KEY_LOGIN_TOKEN, "token-" + userID);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash starts its next screen asynchronously. peekNextStartedActivity is polled
        // because it leaves the intent queued, whereas getNextStartedActivity would consume it
        // before next() can check it.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /**
     * getNextStartedActivity removes the intent from the queue, so a second call yields the
     * following start, or null. The intent is returned so callers can build the next activity from
     * it or answer it with a result.
     */
    static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @After
    public void noPin() {
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString("PIN", "");
    }

    /** A stored user connects the socket and goes to the main screen; a notification's message opens its chat there. */
    @Test
    public void storedUser_connectsAndOpensMain_notificationMessageOpensItsChat() throws Exception {
        // The message looks like a one-to-one message (type 0) from MEHMET to AYSE. Its
        // conversation ID is hashKeyForDisk of the two IDs joined. It travels as Gson JSON in the
        // "message" extra, the way a notification tap delivers it.
        Message message = new Message();
        message.MessageID = Utility.getRandomID();
        message.From = MEHMET;
        message.To = AYSE;
        message.ConversationType = 0;
        message.ConversationID = Utility.hashKeyForDisk(AYSE + MEHMET);
        SplashActivity splash = launch(AYSE, new Intent().putExtra("message", UserInfo.gsonForMessage.toJson(message)));

        // The splash finishes itself once main is started, so it does not stay behind main.
        Intent main = next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
        // The socket connection and UserInfo.myContact are set after the splash is gone, so both
        // are polled before the contact is checked.
        TestSupport.waitFor(() -> SpexMesajSocketClient.getInstance().isConnected() && UserInfo.myContact != null);
        assertEquals(AYSE, UserInfo.myContact.UserID);
        // Building MainActivity from the forwarded intent shows that the "message" extra reached
        // it: main opens ChatActivity, whose static conversationType and uniqueID must match the
        // message.
        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        next(mainActivity, ChatActivity.class);
        assertEquals(0, ChatActivity.conversationType);
        assertEquals(message.ConversationID, ChatActivity.uniqueID);
    }

    @Test
    public void noStoredUser_opensLogin() throws Exception {
        // An empty user ID stands for nobody logged in.
        SplashActivity splash = launch("", new Intent());
        next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    /** With a PIN the splash waits for PinActivity; only its OK lets the main screen open. */
    @Test
    public void pinSet_asksPinFirst_thenMain() throws Exception {
        // The PIN is stored before launch because the splash decides on it while starting.
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString("PIN", "123456");
        SplashActivity splash = launch(AYSE, new Intent());
        Intent pin = next(splash, PinActivity.class);
        // Unlike the other paths, the splash stays open while it waits for PinActivity's result.
        assertTrue(!splash.isFinishing());
        // A cancelled PIN starts nothing. Only the following RESULT_OK starts main and finishes
        // the splash.
        shadowOf(splash).receiveResult(pin, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(splash).receiveResult(pin, Activity.RESULT_OK, null);
        next(splash, MainActivity.class);
        assertTrue(splash.isFinishing());
    }
}
