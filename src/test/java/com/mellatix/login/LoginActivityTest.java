/*
 * Checks the launcher's login screen. With no stored user it shows the form. A login stores the
 * user, opens the home of the stored mode and logs in the messaging socket, including the push
 * token. A wrong password and an invalid e-mail are checked, as are both outcomes of the
 * forgot-password request. With a stored user the screen skips straight to a home. Outcomes are
 * read from started intents, the stored user, UserInfo's static fields and alerts.
 */
package com.mellatix.login;

import static com.mellatix.EatAndShareTestSupport.HOST_EMAIL;
import static com.mellatix.EatAndShareTestSupport.HOST_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.USER_EMAIL;
import static com.mellatix.EatAndShareTestSupport.USER_PASSWORD;
import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.storedUser;
import static com.mellatix.EatAndShareTestSupport.type;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.host_activities.base.HostBaseActivity;
import com.mellatix.user_activities.base.UserBaseActivity;
import com.mellatix.utils.SharedPreferencesUtil;
import com.quaberix.baselibrary.TestSupport;
import com.quaberix.msgframework.socket.SpexMesajSocketClient;
import com.quaberix.msgframework.utils.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /**
     * Builds a fresh login screen and fills both fields without pressing login.
     */
    private static LoginActivity loginWith(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etEmailAddress, email);
        type(login, R.id.etPassword, password);
        return login;
    }

    @Test
    public void startWithNoUser_showsLoginForm() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.etEmailAddress));
        assertNotNull(login.findViewById(R.id.etPassword));
        // With no stored user nothing is started.
        assertNull(shadowOf(login).getNextStartedActivity());
        TestSupport.savePng(login, "eas-login");
    }

    @Test
    public void logIn_storesUser_opensHomeOfStoredMode_logsInMessagingSocket() throws Exception {
        // The third argument is the mode stored for the home: true leads to HostBaseActivity here,
        // false to UserBaseActivity in the stored-user test.
        Intent home = EatAndShareTestSupport.logIn(HOST_EMAIL, HOST_PASSWORD, true);
        assertEquals(HostBaseActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(HOST_EMAIL, storedUser().getEmail());
        // Type 2 is the host type.
        assertEquals(2, storedUser().getUserType());
        // the socket login answered with the own contact of that e-mail
        assertEquals(HOST_EMAIL, UserInfo.myUserID);
        assertEquals(HOST_EMAIL, UserInfo.myContact.UserID);
        // the device's push token reaches the messaging server for this user (no new token comes on a used device)
        TestSupport.waitFor(() -> UserInfo.pushToken != null && UserInfo.pushToken.equals(Store.get().user(HOST_EMAIL).pushToken));
    }

    @Test
    public void logInWithWrongPassword_showsError_storesNoUser() throws Exception {
        LoginActivity login = loginWith(USER_EMAIL, "wrong-password");
        click(login, R.string.login_button);
        waitForAlert(R.string.login_failed);
        assertNull(storedUser());
        assertFalse(login.isFinishing());
        // A failed login must not open the messaging socket.
        assertFalse(SpexMesajSocketClient.getInstance().isConnected());
    }

    @Test
    public void logInWithInvalidEmail_warnsWithoutRequest() throws Exception {
        // Without an "@" the e-mail fails validation before any request.
        LoginActivity login = loginWith("mehmet.example.com", USER_PASSWORD);
        click(login, R.string.login_button);
        waitForAlert(R.string.user_email_address_warning);
        // Forgot-password checks the same field and gives the same warning.
        click(login, R.string.forgot_password);
        waitForAlert(R.string.user_email_address_warning);
        // no request: the loading dialog never showed
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog instanceof ProgressDialog);
    }

    @Test
    public void forgotPassword_sendsResetLink_unknownEmailIsTold() throws Exception {
        // An empty password is allowed here, since forgot-password needs only the e-mail.
        LoginActivity login = loginWith(USER_EMAIL, "");
        click(login, R.string.forgot_password);
        waitForAlert(R.string.reset_password_link_sent);

        type(login, R.id.etEmailAddress, "nobody@example.com");
        click(login, R.string.forgot_password);
        // An e-mail with no account gets its own alert.
        waitForAlert(R.string.reset_password_unknown_email);
    }

    @Test
    public void startWithStoredUser_opensHomeOfStoredModeDirectly() throws Exception {
        // Stores the user and user mode, as after an earlier login.
        EatAndShareTestSupport.logIn(USER_EMAIL, USER_PASSWORD, false);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a stored user the screen finishes during setup without inflating the form, so the
        // field lookup gives null.
        assertTrue(again.isFinishing());
        assertNull(again.findViewById(R.id.etEmailAddress));
        assertEquals(UserBaseActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Changing only the stored mode changes which home the next launch opens.
        SharedPreferencesUtil.getInstance(again).setHostMode(true);
        LoginActivity asHost = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HostBaseActivity.class.getName(), shadowOf(asHost).getNextStartedActivity().getComponent().getClassName());
    }
}
