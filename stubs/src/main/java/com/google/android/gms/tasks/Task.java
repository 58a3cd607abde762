/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): the result of an
 * asynchronous call, handed to success listeners on the main thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {
    /** The listener is dropped when the activity is destroyed before the result arrives. */
    public abstract Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener);
}
