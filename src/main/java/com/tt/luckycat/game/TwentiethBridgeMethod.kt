/*
 * Bridge entry that reports a multi-time task's new progress to CustomTaskManager, toasting only
 * when show_toast is true. On success the answer is the progress's bridge data with one more key,
 * auto_reward, which holds the auto reward's bridge data. On failure the code and message are
 * relayed.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateMultiTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskProgress
import org.json.JSONObject

/** luckycatUpdateMultiTimeTask: sets the multi-time task task_key to progress; answers its progress and auto reward. */
class TwentiethBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatUpdateMultiTimeTask"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val taskKey = requireString(params, "task_key", callback) ?: return
        val progress = requireInt(params, "progress", callback) ?: return
        CustomTaskManager.updateMultiTimeTask(taskKey, params.optBoolean("show_toast", false), progress,
            object : IUpdateMultiTimeTaskCallback {
                // Map plus pair builds a new map, and an auto_reward key already in the progress
                // data would be replaced.
                override fun onSuccess(taskProgress: TaskProgress, autoRewardResult: AutoRewardResult) =
                    success(callback, taskProgress.toBridgeData() + ("auto_reward" to autoRewardResult.toBridgeData()))

                override fun onFailed(errCode: Int, errMsg: String) = failure(callback, errCode, errMsg)
            })
    }
}
