/*
 * Bridges the host's reward-ad callbacks to the SDK's reward flow: ad events and failures are
 * forwarded as they are, and a finished video merges the ad's answer into config before the reward
 * request.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video

import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IRewardVideoAdCallback
import org.json.JSONObject

/**
 * The host's reward-ad callback for [RewardVideoManager.startRewardVideo]: ad events go on to
 * [IGoRewardCallback.onRewardEvent]; a watched video asks for the task's reward, with [config]
 * (the object the ad was started with, plus what the ad answered) as the extra.
 */
class StartRewardVideoCallback(
    private val callback: IGoRewardCallback,
    private val taskKey: String?,
    private val config: JSONObject
) : IRewardVideoAdCallback {

    override fun onSuccess(data: JSONObject?) {
        // Keys in the ad's answer overwrite same-named keys of config; a null answer leaves config
        // as it was started.
        data?.keys()?.forEach { key -> config.put(key, data.opt(key)) }
        RewardVideoManager.getReward(taskKey, config, false, callback)
    }

    override fun onFailed(errorCode: Int, errorMsg: String?) {
        callback.onFail(errorCode, errorMsg)
    }

    override fun onAdEvent(event: Int) {
        callback.onRewardEvent(event)
    }
}
