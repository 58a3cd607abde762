/*
 * Callback fired by PermissionRequester for each finished request, carrying its id.
 */
package com.quaberix.baselibrary.utils.permission;

public interface PermissionRequestResultListener {
    void onPermissionResult(boolean result, int requestId, String[] requestedPermissions);
}
