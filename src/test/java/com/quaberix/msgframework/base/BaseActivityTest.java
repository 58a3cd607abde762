/*
 * Builds a BaseActivity with Robolectric and checks that showLoading opens a non-cancelable
 * progress dialog with the please-wait text, that closeLoading hides it, and that the window
 * carries FLAG_SECURE.
 */
package com.quaberix.msgframework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;

import com.quaberix.baselibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void showLoading_showsPleaseWait_closeLoadingHidesIt() {
        // setup() moves the activity through create, start and resume, so the window and its flags
        // exist before the checks.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        activity.showLoading();
        assertTrue(activity.mProgressDialog.isShowing());
        // The shadow gives the dialog's message text, which is compared with the resource string
        // rather than a literal.
        assertEquals(activity.getString(R.string.please_wait), shadowOf(activity.mProgressDialog).getMessage());
        assertFalse(shadowOf(activity.mProgressDialog).isCancelable());
        // screenshots are off by default (Config.screenshotEnabled)
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);

        // The same mProgressDialog instance is checked afterwards, so closeLoading is expected to
        // hide the dialog rather than replace it.
        activity.closeLoading();
        assertFalse(activity.mProgressDialog.isShowing());
    }
}
