/*
 * Contract through which the host app gives the SDK its ids, device identifiers and extra JSON
 * config, opens schemas and moves to the task tab.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface ILuckyCatToBAppConfig {

    int getAppId();

    String getAccountPlatformId();

    boolean openSchema(Context context, String schema);

    void goToTaskTab(Activity activity, String fragmentTag);

    JSONObject getExtraConfig();

    String getOaid();

    String getAndroidId();
}
