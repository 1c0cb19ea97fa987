/*
 * Runs the reward-video flow for a task key. checkRewardVideo resolves a rit id through
 * TaskRitMap, startRewardVideo plays an exciting video ad through LuckyCatToBConfigManager, and
 * getReward runs a RewardTask on TaskExecutor and, when it succeeds, marks the one-time task done
 * through CustomTaskManager. None of these methods returns a value, so every result travels back
 * through the callback passed in. getReward chains two asynchronous steps, and whichever step ends
 * the chain reports to the caller's IGoRewardCallback with onSuccess or onFail.
 */
package com.bytedance.ug.sdk.luckycat.api.reward_video

import android.content.Context
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.AutoRewardResult
import com.bytedance.ug.sdk.luckycat.api.custom_task.CustomTaskManager
import com.bytedance.ug.sdk.luckycat.api.custom_task.IUpdateOneTimeTaskCallback
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskStatus
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.Logger
import com.tt.luckycat.game.RewardResult
import com.tt.luckycat.game.RewardTask
import com.tt.luckycat.game.TaskExecutor
import com.tt.luckycat.game.TaskRitMap
import org.json.JSONObject

/**
 * This class will handle all logic of reward video.
 */
object RewardVideoManager {
    /**
     * Used as the log tag in getReward.
     */
    const val TAG = "RewardVideoManager"

    /**
     * Check if reward video can play.
     * check result will return in ICheckRewardCallback.
     */
    fun checkRewardVideo(taskKey: String, callback: ICheckRewardCallback) {
        // This method only looks up the rit id; the outcome reaches the callback through
        // CheckRewardVideoCallback.
        TaskRitMap.fetchRitId(taskKey, CheckRewardVideoCallback(taskKey, callback))
    }

    /**
     * Start the reward video for the given rit id.
     *
     * start result will return in IGoRewardCallback
     */
    fun startRewardVideo(
        context: Context,
        taskKey: String?,
        ritId: String?,
        callback: IGoRewardCallback
    ) {
        // The same JSONObject instance goes to both the ad call and StartRewardVideoCallback, so
        // anything written into it during the ad call is visible to the callback.
        val config = JSONObject()
        LuckyCatToBConfigManager.getInstance().startExcitingVideoAdV2(
            context,
            ritId,
            config,
            StartRewardVideoCallback(callback, taskKey, config))
    }

    /**
     * This method will check reward video result, and will update task done.
     */
    internal fun getReward(
        taskKey: String?,
        extra: JSONObject?,
        isSubRit: Boolean,
        callback: IGoRewardCallback
    ) {
        // The work runs through TaskExecutor, so the IGoRewardCallback methods are called from
        // whatever context RewardTask reports on.
        TaskExecutor.execute(RewardTask(taskKey, extra, object : RewardTask.Callback {
            override fun onSuccess(data: RewardResult) {
                // This is a var because it may be replaced below, and nullable because the
                // replacement can be null. It starts as a CPM extra holding the result's amount,
                // type and extra data.
                var taskExtra: TaskExtra? = TaskExtra(
                    TaskExtra.CALLBACK_REWARD_TYPE_CPM,
                    data.rewardAmount,
                    0,
                    data.rewardType,
                    data.extraData,
                    isSubRit
                )
                // a dynamic reward asks the caller for the expected reward based on the cpm extra
                if (data.rewardMode == 1) {
                    // In mode 1 the caller's provideExpectReward replaces the extra. If it returns
                    // null, the task is never marked done and the caller gets onFail with code -1.
                    taskExtra?.let {
                        taskExtra = callback.provideExpectReward(mapOf("cpm" to it))
                    }
                }

                // This is set again because an extra returned by provideExpectReward need not
                // carry the isSubRit value passed to this method.
                taskExtra?.isSubRit = isSubRit

                Logger.d(TAG, "updateOneTimeTaskDone")
                taskExtra?.let {
                    // A null taskKey becomes an empty string. The chosen extra is passed as the
                    // last argument.
                    CustomTaskManager.updateOneTimeTaskDone(taskKey ?: "", false, object :
                        IUpdateOneTimeTaskCallback {
                        override fun onSuccess(
                            taskStatus: TaskStatus,
                            autoRewardResult: AutoRewardResult) {
                            // Success needs both the success flag and a non-null taskReward.
                            // Anything else goes to onFail with the server code.
                            if (autoRewardResult.isSuccess && autoRewardResult.taskReward != null) {
                                // This shadows the outer data and produces JSON shaped like
                                // {"reward_type": ..., "reward_amount": ...}.
                                val data = JSONObject()
                                data.put(
                                    "reward_type",
                                    autoRewardResult.taskReward!!.rewardType
                                )
                                data.put(
                                    "reward_amount",
                                    autoRewardResult.taskReward!!.rewardAmount
                                )
                                callback.onSuccess(
                                    data,
                                    null
                                )
                            } else {
                                // The code and the server message are joined with no separator, so
                                // code 1001 with message "x" gives "1001x".
                                callback.onFail(
                                    autoRewardResult.code,
                                    "${autoRewardResult.code}${autoRewardResult.serverMsg}"
                                )
                            }
                        }

                        override fun onFailed(errCode: Int, errMsg: String) {
                            // The prefix tells this failure apart from a RewardTask failure, which
                            // uses "get reward error".
                            callback.onFail(errCode,"updateOneTimeTaskDone error: $errMsg")
                        }

                    }, 1, it
                    )
                } ?: callback.onFail(-1, "get ExpectReward error: ExpectReward can not meet requirement")
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                // A null errorMsg appears as the text "null" in the message.
                callback.onFail(errorCode,"get reward error: $errorMsg")
            }
        }))
    }
}
