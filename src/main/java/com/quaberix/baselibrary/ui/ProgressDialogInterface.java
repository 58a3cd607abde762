/*
 * Builds a configured ProgressDialog. Builder collects the context, message and cancelable flag,
 * and create passes them to the private constructor, which builds the dialog at once; create then
 * returns it through dialog(). Touching outside never dismisses the dialog. When the dialog is
 * cancelled, for example by the back key when cancelable is true, the context is cast to Activity
 * and its onBackPressed is called, so the context must be an Activity.
 */
package com.quaberix.baselibrary.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogInterface {
    private Context context;
    private String message;
    private boolean isCancelable;
    private ProgressDialog mProgressDialog;

    private ProgressDialogInterface(Context context, String message, boolean isCancelable) {
        this.context = context;
        this.message = message;
        this.isCancelable = isCancelable;
        init();
    }

    private void init() {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                ((Activity)context).onBackPressed();
            }
        });
    }

    public ProgressDialog dialog() {
        return mProgressDialog;
    }

    public static class Builder {
        private Context context;
        private String message;
        private boolean isCancelable;

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder cancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * Each call creates a new dialog without showing it, so the caller must call show() on the
         * result.
         */
        public ProgressDialog create() {
            return new ProgressDialogInterface(context, message, isCancelable).dialog();
        }
    }
}
