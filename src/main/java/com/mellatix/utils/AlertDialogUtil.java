/*
 * Builds and shows modal Android dialogs for an Activity: a loading spinner, a yes/cancel
 * confirmation, and single-button alerts. Button labels come from string resources. Every alert
 * gets its theme from getAlertBuilder and is made non-cancelable, so back presses and outside taps
 * don't close it; only a button does.
 */
package com.mellatix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.mellatix.R;

public class AlertDialogUtil {
    
    /**
     * Does nothing on purpose: a dialog button click still dismisses the dialog, so this suits
     * buttons whose only job is to close it.
     */
    private static DialogInterface.OnClickListener emptyClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            
        }
    };
    
    /**
     * The caller must show and dismiss the returned dialog itself; because it is not cancelable,
     * it stays up until code dismisses it.
     */
    public static ProgressDialog getLoadingProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        progressDialog.setMessage(activity.getString(R.string.loading));
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public static void showTwoButtonAlert(Activity activity, String message, DialogInterface.OnClickListener yesClickListener) {
        AlertDialog.Builder builder = getAlertBuilder(activity);
        
        builder.setMessage(message);
        builder.setPositiveButton(activity.getString(R.string.yes_button), yesClickListener);
        builder.setNegativeButton(activity.getString(R.string.cancel_button), emptyClickListener);
        
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Any exception while building or showing the alert is printed and swallowed, so the caller
     * gets neither an alert nor an error.
     */
    private static void showOneButtonAlert(Activity activity, String message, String buttonText, DialogInterface.OnClickListener clickListener) {
        try {
            AlertDialog.Builder builder = getAlertBuilder(activity);
            
            builder.setMessage(message);
            builder.setPositiveButton(buttonText, clickListener);

            builder.setCancelable(false);
            builder.show();
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }
    
    public static void showOneButtonAlert(Activity activity, String message) {
        showOneButtonAlert(activity, message, activity.getString(R.string.ok_button), emptyClickListener);
    }
    
    public static void showOneButtonAlert(Activity activity, String message, DialogInterface.OnClickListener clickListener) {

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        showOneButtonAlert(activity, message, activity.getString(R.string.ok_button), clickListener);
    }

    private static AlertDialog.Builder getAlertBuilder(Activity activity) {
        // The Material theme exists from API 21; older devices fall back to the default dialog
        // theme.
        if ( Build.VERSION.SDK_INT >= 21 )
            return new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            return new AlertDialog.Builder(activity);
    }

}
