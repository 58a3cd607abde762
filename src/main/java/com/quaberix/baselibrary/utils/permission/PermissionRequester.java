/*
 * Requests Android runtime permissions by launching itself as a blank activity that takes the
 * request id and permission names from its launch intent. The static requestPermission answers at
 * once when the device is below Android M or everything is already granted. Otherwise it registers
 * a one-shot listener on the shared static list, then starts the activity, whose onCreate asks the
 * system. When the system answers, onRequestPermissionsResult notifies every registered listener
 * and finishes; each listener filters by its request id and removes itself after handling its own
 * result.
 */
package com.quaberix.baselibrary.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class PermissionRequester extends Activity {

    public final static String REQUEST_ID_KEY = "::REQUEST_ID_KEY::";
    public final static String PERMISSON_NAME_KEY = "::PERMISSON_NAME_KEY::";
    public final static String RESULT_KEY = "::RESULT_KEY::";
    public final static int NONE = 0;
    /**
     * Shared by all requests and instances; listeners stay registered until they remove themselves
     * or evictAllPermissionResultListeners runs.
     */
    private static CopyOnWriteArrayList<PermissionRequestResultListener> mPermissionResultListeners = new CopyOnWriteArrayList<PermissionRequestResultListener>();

    /** Stateful data. **/
    private int mRequestID;
    private String[] mPermissions;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Create dummy layout to satisfy Activity contract.
        FrameLayout layout = new FrameLayout(this);
        setContentView(layout);
        // Get permission request id and names.
        Intent launchIntent = getIntent();
        // The system prompt is only shown when both the id and the permission names are present;
        // otherwise the activity requests nothing.
        if (launchIntent.hasExtra(REQUEST_ID_KEY)) {
            mRequestID = launchIntent.getIntExtra(REQUEST_ID_KEY, NONE);
            if (launchIntent.hasExtra(PERMISSON_NAME_KEY)) {
                mPermissions = launchIntent.getStringArrayExtra(PERMISSON_NAME_KEY);
                requestPermission(mPermissions);
            }
        }
    }

    public static void requestPermission(final Context context, final String[] permissions, final RuntimePermissionResultListener listener) {
        /* Every request is expected to produce one result, so the listener added here
         * removes itself once it receives that result.
         */
        // Check if permissions are granted, if so invoke listener.
        if (!isAboveM() || isPermissionsGranted(context, permissions)) {
            listener.onPermissionGranted();
        } else {
            // Add listener.
            final int requestID = newReqId();
            // The listener re-checks the grant state itself and ignores the boolean result it is
            // passed.
            addPermissionResultListener(new PermissionRequestResultListener() {
                @Override
                public void onPermissionResult(boolean result, int requestId, String[] requestedPermissions) {
                    // Ignore results that belong to other requests.
                    if (requestId != requestID) {
                        return;
                    }
                    if(isPermissionsGranted(context, requestedPermissions)) {
                        listener.onPermissionGranted();
                    } else {
                        listener.onPermissionRejected();
                    }
                    // Remove self.
                    removePermissionResultListener(this);
                }
            });
            // Request permissions
            requestPermissions(context, requestID, permissions);
        }
    }
    private static int newReqId() {
        Random r = new Random();
        // nextInt(127) gives 0..126, so the id is 1..127 and never equals NONE; a draw of 0
        // becomes 1.
        return Math.abs(r.nextInt(127) + 1 /* Avoid 0 */);
    }
    private static boolean isAboveM() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }
    public static void requestPermissions(Context context, int requestID, String[] permissions) {
        // Launch permission request activity.
        Intent permissionsIntent = new Intent(context, PermissionRequester.class);
        permissionsIntent.putExtra(REQUEST_ID_KEY, requestID);
        permissionsIntent.putExtra(PERMISSON_NAME_KEY, permissions);
        // NEW_TASK lets a non-Activity context, such as an application context, start this
        // activity.
        permissionsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(permissionsIntent);
    }
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Obtain result.
        boolean result = true;
        // If the returned code differs from this activity's id, result stays true; otherwise it
        // reflects the current grant state, not grantResult.
        if (requestCode == mRequestID) {
            result = isPermissionsGranted(this, permissions);
        }
        // Listeners receive the stored id and permission names from the launch intent, not the
        // arrays the system passed back.
        callAllResultListener(result, mRequestID, mPermissions);
        // Close.
        finish();
    }

    /* Helper Methods */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean isPermissionsGranted(Context context, String[] permissions) {
        boolean result = true;
        for (String permission : permissions) {
            // Every permission is checked; an empty array leaves result true, so having nothing to
            // grant counts as granted.
            result &= isPermissionGranted(context, permission);
        }
        return result;
    }
    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, mRequestID);
    }
    private void callAllResultListener(boolean result, int requestId, String[] requestedPermissions) {
        // The copy-on-write list iterates over a snapshot and the lock is reentrant, so a listener
        // can remove itself during this loop without disturbing the iteration.
        synchronized (mPermissionResultListeners) {
            for (PermissionRequestResultListener listener : mPermissionResultListeners) {
                listener.onPermissionResult(result, requestId, requestedPermissions);
            }
        }
        // Finish Activity.
        finish();
    }
    public static boolean addPermissionResultListener(PermissionRequestResultListener listener) {
        synchronized (mPermissionResultListeners) {
            return mPermissionResultListeners.add(listener);
        }
    }
    public static boolean removePermissionResultListener(PermissionRequestResultListener listener) {
        synchronized (mPermissionResultListeners) {
            return mPermissionResultListeners.remove(listener);
        }
    }
    /**
     * Drops every pending listener, so requests still waiting will never reach their callbacks.
     */
    public static void evictAllPermissionResultListeners() {
        synchronized (mPermissionResultListeners) {
            mPermissionResultListeners.clear();
        }
    }
}
