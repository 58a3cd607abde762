/*
 * Checks, under Robolectric with a real Activity, how AlertUtil shows feedback. The message-only
 * form raises a toast. The OK form builds a dialog that cannot be cancelled and whose positive
 * button runs the given listener. The three-button form fills in a title, a message and positive,
 * negative and neutral buttons. Each dialog test reads the dialog Robolectric recorded last and
 * clicks a button. It then idles the main looper before checking, because a dialog button's click
 * reaches its listener through a message posted to the main thread.
 */
package com.quaberix.baselibrary.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertUtilTest {
    /**
     * setup() moves the activity through create, start and resume, so the dialogs are shown from a
     * started screen.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void showAlert_withMessageOnly_showsToast() {
        AlertUtil.showAlert(activity, "Kaydedildi");
        assertEquals("Kaydedildi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showOkButtonAlert_showsMessageWithTamam_andCallsListener() {
        // A one-element array, because the lambda may only capture effectively final locals but
        // still has to record the click.
        boolean[] clicked = {false};
        AlertUtil.showOkButtonAlert(activity, "Bağlantı yok", (dialog, which) -> clicked[0] = true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bağlantı yok", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Tamam", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted click message; without it clicked[0] would still be false when asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }

    @Test
    public void showAlert_threeButtonForm_showsTitleMessageAndButtons() {
        int[] which = {0};
        // One listener serves all three buttons and stores the button code it receives, so the
        // code alone tells which button was pressed.
        DialogInterface.OnClickListener listener = (dialog, w) -> which[0] = w;
        AlertUtil.showAlert(activity, true, "Dosya", "Ne yapılsın?", "Aç", listener, "İptal", listener, "Paylaş", listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dosya", shadowOf(dialog).getTitle());
        assertEquals("Ne yapılsın?", shadowOf(dialog).getMessage());
        assertEquals("Aç", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals("İptal", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // The neutral button is checked only through its click, which must store BUTTON_NEUTRAL in
        // which[0].
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DialogInterface.BUTTON_NEUTRAL, which[0]);
    }
}
