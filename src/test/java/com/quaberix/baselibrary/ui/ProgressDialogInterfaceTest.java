/*
 * Tests ProgressDialogInterface.Builder: the dialog it creates is not shown yet and shows the
 * given message once shown. The dialog does not cancel on outside touches, and cancelling it
 * finishes the activity it was built with.
 */
package com.quaberix.baselibrary.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgressDialogInterfaceTest {

    @Test
    public void builder_createsUnshownDialog_whoseCancelPressesBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The builder takes context, message and cancelable, and create returns the dialog without
        // showing it.
        ProgressDialog dialog = new ProgressDialogInterface.Builder()
                .context(activity).message("Yükleniyor").cancelable(true).create();
        assertFalse(dialog.isShowing());

        dialog.show();
        assertEquals("Yükleniyor", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.cancel();
        // Idling runs any work the cancel posted before finishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
