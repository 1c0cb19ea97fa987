/*
 * A denial names the one permission refused; a grant carries nothing.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Told by the host once a permission request is answered.
 */
public interface IPermissionsResultCallback {

    void onGranted();

    void onDenied(String permission);
}
