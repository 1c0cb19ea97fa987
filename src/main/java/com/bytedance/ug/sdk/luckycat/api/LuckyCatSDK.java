/*
 * Each static method forwards its arguments unchanged to LuckyCatSdk. onAccountRefresh calls a
 * static method, while the reward and schema calls go through the singleton from getInstance().
 * The private constructor keeps the class from being instantiated.
 */
package com.bytedance.ug.sdk.luckycat.api;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback;
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel;
import com.tt.luckycat.game.LuckyCatSdk;

import org.json.JSONObject;

/**
 * Static entry points over LuckyCatSdk, under the names the SDK's own code uses.
 */
public final class LuckyCatSDK {

    private LuckyCatSDK() {
    }

    public static void onAccountRefresh(boolean clearCache) {
        LuckyCatSdk.onAccountChanged(clearCache);
    }

    public static void getExcitingAdReward(String taskKey, JSONObject extraData, boolean showToast,
            boolean forceNetwork, IGetRewardCallback callback) {
        LuckyCatSdk.getInstance().requestRewardWithToast(taskKey, extraData, showToast, forceNetwork,
                callback);
    }

    public static boolean openSchema(Context context, SchemaModel schemaModel) {
        return LuckyCatSdk.getInstance().openSchema(context, schemaModel);
    }
}
