package com.quaberix.baselibrary.activity;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quaberix.baselibrary.R;
import com.quaberix.baselibrary.ui.ProgressDialogInterface;

/**
 * AppCompat screen with a non-cancelable "please wait" dialog (showLoading/closeLoading).
 */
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
    }

    public void showLoading() {
        if (!this.isFinishing())
            mProgressDialog.show();
    }

    public void closeLoading() {
        if (!this.isFinishing())
            mProgressDialog.dismiss();
    }
}
