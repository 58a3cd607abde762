/*
 * Checks host registration end to end under Robolectric. The launcher's host-register button opens
 * the register screen, a valid form is submitted, and the stored account is then read back through
 * the API login call. The test then runs a second registration with the same e-mail, which must be
 * refused, so the whole test depends on that e-mail staying registered between the two attempts.
 */
package com.mellatix.host_activities.base;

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
public class HostRegisterActivityTest {

    @Before
    public void setUp() throws Exception {
        EatAndShareTestSupport.reset();
    }

    /** Opens the host register screen from the launcher and fills a valid form, terms accepted. */
    private static HostRegisterActivity openAndFill(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.string.register_host_button);
        // The register screen is not built directly: it is whatever the launcher's click started,
        // so the cast also checks where the button leads and fails if another activity opened.
        HostRegisterActivity register = (HostRegisterActivity) EatAndShareTestSupport.open(shadowOf(login).getNextStartedActivity());
        type(register, R.id.etNameSurname, "Elif Yıldız");
        type(register, R.id.etAddress, "Caferağa Mah. 5, Kadıköy");
        type(register, R.id.etEmailAddress, email);
        type(register, R.id.etPassword, "elif-pass-5");
        type(register, R.id.etRepeatPassword, "elif-pass-5");
        type(register, R.id.etPhoneNumber, "+905551112233");
        click(register, R.string.accept_terms);
        return register;
    }

    @Test
    public void registerAsHost_registersType2_returnsToLauncher_sameEmailAgainIsUsed() throws Exception {
        // A unique e-mail keeps the first registration clear of accounts left by other tests, so
        // only the second attempt below meets the used-e-mail alert.
        String email = EatAndShareTestSupport.unique("elif");
        HostRegisterActivity register = openAndFill(email);
        TestSupport.savePng(register, "eas-register-host");
        click(register, R.string.register_button);
        // Pressing OK on the success alert is what closes the screen.
        waitForAlert(R.string.user_register_successfull).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the OK click before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(register.isFinishing());

        // Logging in through the API instead of the UI makes the assertions read what the server
        // stored for this e-mail.
        LoginResponse login = EatAndShareApplication.getInstance().getApiService().Login(email, "elif-pass-5").execute().body();
        assertEquals(1, login.result);
        // Type 2 is the host type, the one this screen is expected to register.
        assertEquals(2, login.user.getUserType());
        assertEquals("Caferağa Mah. 5, Kadıköy", login.user.getAddress());

        // Same path and e-mail as before, so only the server's answer differs and the used-e-mail
        // alert appears instead of success.
        HostRegisterActivity again = openAndFill(email);
        click(again, R.string.register_button);
        waitForAlert(R.string.user_email_used);
    }
}
