/*
 * Requests Android runtime permissions through a short-lived Activity and reports the outcome to
 * one static listener. A caller sets mPermissionResultListener, then calls requestPermissions,
 * which stores the application context and starts this Activity with the request id and permission
 * names as extras. onCreate shows an empty FrameLayout and asks the system for those permissions.
 * onRequestPermissionsResult re-checks them against the stored context, passes the combined result
 * to the listener and finishes.
 */
package com.quaberix.msgframework.ui.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionManager extends Activity {

    /**
     * Set by requestPermissions and read in onRequestPermissionsResult, so requestPermissions must
     * run first.
     */
    private static Context mContext;
    public static final String RESULT_KEY = "::RESULT_KEY::";
    public static final String REQUEST_ID_KEY = "::REQUEST_ID_KEY::";
    public static final String PERMISSON_NAME_KEY = "::PERMISSON_NAME_KEY::";
    public static final int NONE = 0;
    /**
     * Must be set before requestPermissions; when it is null, onCreate finishes at once and no
     * callback fires.
     */
    public static PermissionRequestResultListener mPermissionResultListener;

    private int mRequestID;
    private String[] mPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPermissionResultListener != null) {
            setContentView(new FrameLayout(this));
            Intent intent = getIntent();
            // Permissions are requested only when both extras are present; otherwise the Activity
            // stays open with no request made.
            if (intent.hasExtra(REQUEST_ID_KEY)) {
                mRequestID = intent.getIntExtra(REQUEST_ID_KEY,NONE);
                if (intent.hasExtra(PERMISSON_NAME_KEY)) {
                    mPermissions = intent.getStringArrayExtra(PERMISSON_NAME_KEY);
                    requestPermission(mPermissions);
                }
            }
        } else {
            finish();
        }
    }

    public static void requestPermissions(Context context,int requestID,String[] permissions) {
        // Kept statically so the result callback can check grants against the application context.
        mContext = context.getApplicationContext();
        Intent intent = new Intent(context, PermissionManager.class);
        intent.putExtra(REQUEST_ID_KEY,requestID);
        intent.putExtra(PERMISSON_NAME_KEY,permissions);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,int[] grantResults) {
        boolean result = true;
        // When the code does not match mRequestID, result stays true and the listener is still
        // called.
        if (requestCode == mRequestID) {
            result = isPermissionsGranted(mContext,permissions);
        }
        callAllResultListener(result,mRequestID,mPermissions);
        finish();
    }

    public static boolean isPermissionGranted(Context context,String permission) {
        return ContextCompat.checkSelfPermission(context, permission)== PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPermissionsGranted(Context context,String[] permissions) {
        // Starts true, so an empty array counts as granted; one denied entry makes the whole
        // result false, e.g. {granted, denied} gives true & false = false.
        boolean result = true;
        for (String permission : permissions)
            result &= isPermissionGranted(context,permission);
        return result;
    }
    /**
     * mRequestID is the request code, so onRequestPermissionsResult can match the result to this
     * request.
     */
    private void requestPermission(String[] permissions) {
        ActivityCompat.requestPermissions( this,permissions, mRequestID);
    }

    private void callAllResultListener(boolean result,int requestId,String[] permissions) {
        mPermissionResultListener.onPermissionResult(result,requestId,permissions);
        finish();
    }

    public interface PermissionRequestResultListener {
        void onPermissionResult(boolean result,int requestId,String[] permissions);
    }
}
