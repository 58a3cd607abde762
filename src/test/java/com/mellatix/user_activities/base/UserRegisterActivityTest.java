/*
 * Checks user registration reached from the launcher. openAndFill fills every field with valid
 * values, and each test changes only what it is testing. The Login API is then called directly to
 * see whether an account was really created. A unique email per test means a login result always
 * reflects this test's registration alone.
 */
package com.mellatix.user_activities.base;

import static com.mellatix.EatAndShareTestSupport.click;
import static com.mellatix.EatAndShareTestSupport.type;
import static com.mellatix.EatAndShareTestSupport.waitForAlert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.mellatix.EatAndShareTestSupport;
import com.mellatix.R;
import com.mellatix.application.EatAndShareApplication;
import com.mellatix.login.LoginActivity;
import com.mellatix.web_service.response.LoginResponse;
import com.quaberix.baselibrary.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /** Opens the user register screen from the launcher and fills a valid form. */
    private static UserRegisterActivity openAndFill(String email) throws Exception {
        // The launcher's register button starts UserRegisterActivity; the started intent is opened
        // so the form runs as a real activity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.string.register_user_button);
        UserRegisterActivity register = (UserRegisterActivity) EatAndShareTestSupport.open(shadowOf(login).getNextStartedActivity());
        type(register, R.id.etNameSurname, "Can Öztürk");
        type(register, R.id.etEmailAddress, email);
        type(register, R.id.etPassword, "can-pass-6");
        type(register, R.id.etRepeatPassword, "can-pass-6");
        type(register, R.id.etPhoneNumber, "+905554445566");
        return register;
    }

    private static LoginResponse logIn(String email) throws Exception {
        // Login goes straight to the API with the password openAndFill typed, so no login screen
        // state is involved.
        return EatAndShareApplication.getInstance().getApiService().Login(email, "can-pass-6").execute().body();
    }

    @Test
    public void registerAsUser_registersType1_returnsToLauncher() throws Exception {
        String email = EatAndShareTestSupport.unique("can");
        UserRegisterActivity register = openAndFill(email);
        TestSupport.savePng(register, "eas-register-user");
        click(register, R.string.register_button);
        // The screen finishes only after the success alert is confirmed; the looper idle lets the
        // posted finish run.
        waitForAlert(R.string.user_register_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());

        LoginResponse login = logIn(email);
        // A result of 1 with the form's name shows the account exists with what was typed.
        assertEquals(1, login.result);
        assertEquals(1, login.user.getUserType());
        assertEquals("Can Öztürk", login.user.getNameSurname());
    }

    @Test
    public void invalidPhoneOrPasswordMismatch_warnsAndSendsNoRequest() throws Exception {
        String email = EatAndShareTestSupport.unique("can");
        UserRegisterActivity register = openAndFill(email);
        // Only the phone field is made invalid first, so this warning can only come from the phone
        // check.
        type(register, R.id.etPhoneNumber, "call me");
        click(register, R.string.register_button);
        waitForAlert(R.string.user_phone_number_warning);

        type(register, R.id.etPhoneNumber, "+905554445566");
        // With the phone valid again, a different repeat password isolates the password-match
        // check.
        type(register, R.id.etRepeatPassword, "can-pass-7");
        click(register, R.string.register_button);
        waitForAlert(R.string.passwords_not_match);

        // Login result 0 for this never-used email proves neither rejected attempt sent a
        // registration.
        assertEquals(0, logIn(email).result);
    }
}
