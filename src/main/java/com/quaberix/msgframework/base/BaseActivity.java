/*
 * Base screen that builds one non-cancelable "please wait" progress dialog in onCreate and, unless
 * Config.screenshotEnabled is set, marks its window secure. Subclasses call showLoading and
 * closeLoading around slow work, and both rely on onCreate having already built mProgressDialog.
 */
package com.quaberix.msgframework.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.ui.ProgressDialogInterface;
import com.quaberix.msgframework.utils.Config;

public class BaseActivity extends AppCompatActivity {

    protected ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialog = new ProgressDialogInterface.Builder()
                .context(this)
                .cancelable(false)
                .message(getString(R.string.please_wait))
                .create();

        if (!Config.screenshotEnabled)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
    }

    public void showLoading() {
        // Skipped while the activity is finishing, so a dialog is not shown on a window that is
        // going away.
        if (!this.isFinishing())
            mProgressDialog.show();
    }

    /**
     * Skipped once destroyed, so a late callback does not dismiss a dialog whose window is gone.
     */
    public void closeLoading() {
        if (!this.isDestroyed())
            mProgressDialog.dismiss();
    }
}
