/*
 * Shares the given ShareInfo from an activity and returns a boolean; the example host always
 * returns false.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.app.Activity;

import com.bytedance.ug.sdk.luckycat.api.model.ShareInfo;

public interface ILuckyCatToBShareConfig {

    boolean share(Activity activity, ShareInfo info);
}
