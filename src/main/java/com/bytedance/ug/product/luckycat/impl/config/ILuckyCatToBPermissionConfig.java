/*
 * Contract for the host's permission handling. It checks a single permission and requests
 * permissions from an Activity or a support Fragment, with a callback for the outcome. The grant
 * results come back through the matching onRequest…Result method.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.bytedance.ug.sdk.luckycat.api.callback.IPermissionsResultCallback;

public interface ILuckyCatToBPermissionConfig {

    boolean hasPermission(Context context, String permission);

    void requestPermissions(Activity activity, String[] permissions,
            IPermissionsResultCallback callback);

    void requestAllPermissions(Fragment fragment, String[] permissions,
            IPermissionsResultCallback callback);

    void onRequestAllPermissionsResult(Fragment fragment, String[] permissions,
            int[] grantResults, boolean hasPermissionChanged);

    void onRequestPermissionsResult(Activity activity, String[] permissions,
            int[] grantResults, boolean hasPermissionChanged);
}
