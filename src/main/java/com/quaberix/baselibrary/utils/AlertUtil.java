/*
 * Static helpers for showing messages to the user. One overload shows a short Toast. The others
 * build an AlertDialog through AlertDialog.Builder with a title, a message and one to three
 * buttons, then create and show it at once. No dialog is returned, so callers can react only
 * through the click listeners they pass. The overloads differ in whether title and message come as
 * strings or as resource ids, and in whether an icon or a cancelable flag is set.
 * showOkButtonAlert gives a fixed single-button prompt that cannot be cancelled.
 */
package com.quaberix.baselibrary.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.annotation.DrawableRes;

public class AlertUtil {
    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            String message
    ) {
        // Shows a short Toast instead of a dialog, so nothing blocks the screen and no button or
        // listener is involved.
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            int title_resource_id,
            int message_resource_id,
            CharSequence ok_text,
            DialogInterface.OnClickListener ok_click_listener,
            CharSequence cancel_text,
            DialogInterface.OnClickListener cancel_click_listener
    ){
        // Title and message are string resource ids that the builder resolves. The builder's
        // default cancelable setting stays in place, so Back can close the dialog without either
        // listener running.
        new AlertDialog.Builder(context)
                .setTitle(title_resource_id)
                .setPositiveButton(ok_text, ok_click_listener)
                .setNegativeButton(cancel_text, cancel_click_listener)
                .setMessage(message_resource_id)
                .create()
                .show();
    }

    /** SHOW ALERT */
    public static void showAlert(Context context,String title, String message, CharSequence ok_text, DialogInterface.OnClickListener ok_click_listener) {
        // Single positive button only. Because cancelable keeps its default, Back can still
        // dismiss the dialog without calling ok_click_listener.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(ok_text, ok_click_listener)
                .setMessage(message)
                .create()
                .show();
    }

    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            String title,
            String message,
            CharSequence ok_text,
            DialogInterface.OnClickListener ok_click_listener,
            CharSequence cancel_text,
            DialogInterface.OnClickListener cancel_click_listener
    ){
        // Same two-button layout as the resource-id overload above, but title and message are
        // plain strings.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(ok_text, ok_click_listener)
                .setNegativeButton(cancel_text, cancel_click_listener)
                .setMessage(message)
                .create()
                .show();
    }

    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            @DrawableRes int icon_resource_id,
            boolean cancellable,
            int title_resource_id,
            int message_resource_id,
            CharSequence ok_text,
            DialogInterface.OnClickListener ok_click_listener,
            CharSequence cancel_text,
            DialogInterface.OnClickListener cancel_click_listener
    ){
        // setCancelable(cancellable) decides whether Back or a touch outside may close the dialog.
        // With false, the user must press one of the buttons.
        new AlertDialog.Builder(context)
                .setIcon(icon_resource_id)
                .setTitle(title_resource_id)
                .setPositiveButton(ok_text, ok_click_listener)
                .setNegativeButton(cancel_text, cancel_click_listener)
                .setMessage(message_resource_id)
                .setCancelable(cancellable)
                .create()
                .show();
    }

    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            @DrawableRes int icon_resource_id,
            boolean cancellable,
            int title_resource_id,
            int message_resource_id,
            CharSequence ok_text,
            DialogInterface.OnClickListener ok_click_listener
    ){
        // Single-button form of the icon overload. icon_resource_id must name a drawable resource,
        // as @DrawableRes marks.
        new AlertDialog.Builder(context)
                .setIcon(icon_resource_id)
                .setTitle(title_resource_id)
                .setPositiveButton(ok_text, ok_click_listener)
                .setMessage(message_resource_id)
                .setCancelable(cancellable)
                .create()
                .show();
    }

    /** SHOW ALERT */
    public static void showAlert(
            Context context,
            boolean cancellable,
            String title,
            String message,
            String ok_text,
            DialogInterface.OnClickListener ok_click_listener,
            String cancel_text,
            DialogInterface.OnClickListener cancel_click_listener,
            String middle_text,
            DialogInterface.OnClickListener middle_click_listener
    ){
        // ok_text goes to the positive slot, cancel_text to the negative slot and middle_text to
        // the neutral slot. The platform decides their order on screen.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(ok_text, ok_click_listener)
                .setNegativeButton(cancel_text, cancel_click_listener)
                .setNeutralButton(middle_text, middle_click_listener)
                .setMessage(message)
                .setCancelable(cancellable)
                .create()
                .show();
    }

    public static void showOkButtonAlert(Context context, String message){
        // Passes an empty listener, so pressing the button only closes the dialog.
        showOkButtonAlert(context, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    public static void showOkButtonAlert(Context context, String message, DialogInterface.OnClickListener listener){
        // The button label is fixed to "Tamam" rather than taken from a resource, and there is no
        // title. setCancelable(false) leaves the button as the only way to close the dialog.
        new AlertDialog.Builder(context)
                .setPositiveButton("Tamam",listener)
                .setMessage(message)
                .setCancelable(false)
                .create()
                .show();
    }
}
