package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import org.json.JSONObject

/**
 * The reward request of requestRewardWithToast: the same request as [RewardRequest], carrying
 * forceNetwork; the toasts are the callback's (RewardCallbackWrapper).
 */
class RewardWithToastRequest(
    taskKey: String?,
    extra: JSONObject?,
    forceNetwork: Boolean,
    callback: IGetRewardCallback?
) : RewardRequest(taskKey, extra, callback, forceNetwork)
