/*
 * Robolectric tests of creating, changing and checking the screen-lock PIN. The PIN is kept in
 * SharedPrefUtil under the key "PIN", and an empty string means no PIN is set. noPin writes that
 * empty value after every test, and the tests that need a clean start also call it first. save
 * fills both PIN fields, even when the old-PIN row is hidden, and presses the save button.
 */
package com.quaberix.msgframework.ui.pin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quaberix.baselibrary.utils.SharedPrefUtil;
import com.quaberix.msgframework.R;
import com.quaberix.msgframework.ui.main.MainActivity;
import com.quaberix.msgframework.ui.main.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PinActivityTest {

    static String storedPin() {
        return SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).getString("PIN");
    }

    static CreatePinActivity openCreatePin(Intent intent) {
        return Robolectric.buildActivity(CreatePinActivity.class, intent).setup().get();
    }

    /**
     * The old-PIN field is set even when its row is hidden, so one helper serves both creating and
     * changing a PIN.
     */
    static void save(CreatePinActivity screen, String oldPin, String pin) {
        ((TextView) screen.findViewById(R.id.etOldPin)).setText(oldPin);
        ((TextView) screen.findViewById(R.id.etPin)).setText(pin);
        screen.findViewById(R.id.btnSavePin).performClick();
    }

    @After
    public void noPin() {
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString("PIN", "");
    }

    /** The settings tab's screen lock creates a PIN, which PinActivity then asks for. */
    @Test
    public void createPinFromSettings_thenPinScreenAcceptsIt() throws Exception {
        noPin();
        MainActivity main = MainActivityTest.openMain();
        MainActivityTest.tab(main, R.id.navigation_profile);
        main.findViewById(R.id.tv_pin).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreatePinActivity.class.getName(), intent.getComponent().getClassName());
        CreatePinActivity create = openCreatePin(intent);
        // With no PIN stored, the old-PIN row is hidden.
        assertEquals(View.GONE, create.findViewById(R.id.rlOldPin).getVisibility());
        save(create, "", "482913");
        // A valid save closes the screen at once.
        assertTrue(create.isFinishing());
        assertEquals("482913", storedPin());

        // The PIN screen checks against the value just stored, and a match finishes it with
        // RESULT_OK.
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        ((TextView) pin.findViewById(R.id.etPin)).setText("482913");
        pin.findViewById(R.id.btnVerify).performClick();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    /** A new PIN needs six digits; changing one needs the old PIN. */
    @Test
    public void createPin_wrongLengthOrWrongOldPinRefused_rightOldPinChangesIt() {
        noPin();
        CreatePinActivity create = openCreatePin(null);
        // Four digits are refused: the screen stays open and the stored value is still empty.
        save(create, "", "1234");
        assertFalse(create.isFinishing());
        assertEquals("", storedPin());
        // Six digits are accepted from the same screen.
        save(create, "", "111111");
        assertEquals("111111", storedPin());

        // A new screen opened once a PIN exists shows the old-PIN row, so a change needs the
        // current PIN.
        CreatePinActivity change = openCreatePin(null);
        assertEquals(View.VISIBLE, change.findViewById(R.id.rlOldPin).getVisibility());
        // A wrong old PIN leaves the stored PIN as it was and keeps the screen open.
        save(change, "999999", "222222");
        assertEquals("Eski ekran kilidi hatalı!", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals("111111", storedPin());
        save(change, "111111", "222222");
        assertTrue(change.isFinishing());
        assertEquals("222222", storedPin());
    }

    @Test
    public void pinScreen_wrongPinRefused() {
        // The PIN is written straight to preferences, without going through the create screen.
        SharedPrefUtil.getInstance(RuntimeEnvironment.getApplication()).putString("PIN", "482913");
        PinActivity pin = Robolectric.buildActivity(PinActivity.class).setup().get();
        ((TextView) pin.findViewById(R.id.etPin)).setText("482914");
        pin.findViewById(R.id.btnVerify).performClick();
        assertEquals("Doğrulama Hatalı", ShadowToast.getTextOfLatestToast());
        assertFalse(pin.isFinishing());
    }
}
