/*
 * Outcome callback for PermissionRequester.requestPermission; one of these runs once the requested
 * permissions are found granted or not.
 */
package com.quaberix.baselibrary.utils.permission;

public interface RuntimePermissionResultListener {
    void onPermissionGranted();
    void onPermissionRejected();
}
