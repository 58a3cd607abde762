/*
 * Tests the login screen as reached from the launcher, for an accepted login and a rejected
 * password. open saves empty and previous user IDs, starts SplashActivity and waits for the
 * activity it launches. It then builds LoginActivity from that intent and checks its version
 * label. submit fills both fields and taps the login button. The first test checks the main-screen
 * intent, the socket connection, the saved and in-memory user, the contact sync, and removal of a
 * previously stored contact. The second test checks the toast text and that nothing is started.
 */
package com.quaberix.msgframework.ui.login;

import static com.quaberix.msgframework.MessagingTestSupport.AYSE;
import static com.quaberix.msgframework.MessagingTestSupport.MEHMET;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.MessagingTestSupport;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.db.Contact;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.splash.SplashActivity;
import com.quaberix.msgframework.utils.UserInfo;
import com.quaberix.msgframework.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** The launcher with nobody logged in (the last session was lastUser's) leads here. */
    static LoginActivity open(String lastUser) throws Exception {
        Utility.saveString("UserID", "");
        // OldUserID holds the previous session's user, which the first test sets to Mehmet.
        Utility.saveString("OldUserID", lastUser);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash starts its next screen asynchronously, so peek waits without consuming it.
        // getNextStartedActivity then takes that same intent to build the login screen.
        TestSupport.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("V1.0", ((TextView) login.findViewById(R.id.tv_version)).getText().toString());
        return login;
    }

    static void submit(LoginActivity login, String userID, String password) {
        ((TextView) login.findViewById(R.id.et_username)).setText(userID);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** The lb request with the encrypted password, the socket login, then the main screen; the last user's local data is gone. */
    @Test
    public void login_encryptedPasswordAccepted_socketLoggedIn_mainOpens() throws Exception {
        MessagingTestSupport.reset();
        // A contact with a unique ID is inserted before login, so it can afterwards be checked as
        // gone from local data.
        Contact leftover = new Contact();
        leftover.UserID = "left-" + System.nanoTime();
        UserInfo.database.contactModel().insertContact(leftover);

        LoginActivity login = open(MEHMET);
        submit(login, AYSE, "ayse-pass-1");
        // Login completes asynchronously; the main-screen intent shows it succeeded.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SpexMesajSocketClient.getInstance().isConnected());
        assertEquals(AYSE, UserInfo.myContact.UserID);
        assertEquals(AYSE, Utility.getString("UserID"));
        // Mehmet's contact arrives after login through the server sync, so the test waits for it
        // before checking that the leftover contact is gone.
        TestSupport.waitFor(() -> UserInfo.database.contactModel().getContactById(MEHMET) != null);
        assertNull(UserInfo.database.contactModel().getContactById(leftover.UserID));
    }

    @Test
    public void wrongPassword_showsServersError_staysHere() throws Exception {
        MessagingTestSupport.reset();
        LoginActivity login = open("");
        submit(login, AYSE, "wrong-pass");
        // The error toast appears asynchronously; its text must be this exact server error
        // message.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Kullanıcı adı veya şifre hatalı.", ShadowToast.getTextOfLatestToast());
        // A null next activity means the rejected login started no screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(!login.isFinishing());
    }
}
