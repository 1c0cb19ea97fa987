/*
 * Builds the task-reward POST body from the constructor arguments. Once ServerRequest has
 * unwrapped a success, it publishes the granted reward to the SDK and then hands the data to the
 * caller's callback. Failures reach only the callback, so no listener hears of a reward that was
 * not granted.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.IGetRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import org.json.JSONObject

/**
 * POST luckycat/open/v1/task/reward with {"task_key", "extra", "force_network"}: asks the server
 * to grant the task's reward. The answer's data carries "reward_type" and "reward_amount" (and
 * may carry a "toast"). A granted reward is told to the SDK's task-reward listeners and the
 * reward-change listener (which re-queries the balances) before the callback.
 */
open class RewardRequest @JvmOverloads constructor(
    private val taskKey: String?,
    private val extra: JSONObject?,
    private val callback: IGetRewardCallback?,
    private val forceNetwork: Boolean = false
) : ServerRequest() {
    /**
     * A null task key is sent as an empty string and a null extra as an empty object, so the body
     * always carries all three fields.
     */
    override fun send(manager: LuckyCatToBConfigManager) = post(manager, PATH, JSONObject().apply {
        put("task_key", taskKey ?: "")
        put("extra", extra ?: JSONObject())
        put("force_network", forceNetwork)
    })

    override fun onSuccess(data: JSONObject) {
        val sdk = LuckyCatSdk.getInstance()
        // Missing fields fall back to optString's empty string and optInt's 0, so a success
        // without them still notifies a reward of type "" and amount 0.
        sdk.notifyTaskReward(TaskReward(taskKey ?: "", data.optString("reward_type"), data.optInt("reward_amount")))
        sdk.notifyRewardChange(true, 0, 0)
        callback?.onSuccess(data)
    }

    override fun onFailed(errorCode: Int, errorMsg: String) { callback?.onFailed(errorCode, errorMsg) }

    companion object {
        const val PATH = "luckycat/open/v1/task/reward"
    }
}
