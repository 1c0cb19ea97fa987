/*
 * startExcitingVideoAdV2 shows the video for a task key and reports events and the outcome through
 * IRewardVideoAdCallback. loadExcitingVideoAd takes the same arguments, and the example host
 * leaves it empty.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import android.content.Context;

import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback;

import org.json.JSONObject;

/**
 * Host-side reward video ads.
 */
public interface ILuckyCatToBADConfig {

    void startExcitingVideoAdV2(Context context, String taskKey, JSONObject extra,
            IRewardVideoAdCallback finishCallback);

    void loadExcitingVideoAd(Context context, String taskKey, JSONObject extra,
            IRewardVideoAdCallback finishCallback);
}
