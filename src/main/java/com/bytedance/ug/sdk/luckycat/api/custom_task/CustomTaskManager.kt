/*
 * Reports progress on one-time and multi-time custom tasks through TaskService, then tries to
 * claim the reward automatically. Each update first fetches the current state, so the old state
 * can be compared with the updated one. If the task is already done, no update is sent and only
 * the reward step runs. handleAutoGetReward is the shared last step: it returns a result code with
 * the task model, and it changes that model in place after a successful claim. Analytics events
 * are sent for each new completion and for each claimed reward.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.bytedance.ug.sdk.luckycat.api.model.TaskReward
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.tt.luckycat.game.Logger
import com.tt.luckycat.game.TaskService
import org.json.JSONObject

object CustomTaskManager {

    private const val TAG = "CustomTaskManager"

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * 获取一次性任务的状态
     * @param taskKey 任务标识
     * @param callback 获取任务状态回调
     * */
    fun getOneTimeTaskStatus(taskKey: String, callback: IOneTimeTaskCallback) {
        // Wraps the caller's callback and forwards both outcomes to it unchanged.
        TaskService.fetchOneTimeTaskStatus(taskKey, object : IOneTimeTaskCallback
        {
            override fun onSuccess(taskStatus: TaskStatus) {
                callback.onSuccess(taskStatus)
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * Fetches the status first. A task that is already finished goes straight to the reward claim;
     * otherwise its progress is advanced by step and the claim follows. Any failure of the fetch
     * or the update goes to callback.onFailed, and no toast is shown in that case.
     */
    fun updateOneTimeTaskDone(taskKey: String,
                              showToast: Boolean, //是否需要toast弹窗
                              callback: IUpdateOneTimeTaskCallback,
                              step: Int = 1, //本次任务前进的步长
                              taskExtra: TaskExtra = TaskExtra(TaskExtra.CALLBACK_REWARD_TYPE_NONE, 0, 0, "") //下发奖励携带的额外参数
    ) {
        getOneTimeTaskStatus(taskKey, object : IOneTimeTaskCallback
        {
            override fun onSuccess(taskStatusOld: TaskStatus) {
                // Any nonzero statusCode counts as finished, so progress is not advanced again and
                // no completion event is logged a second time.
                if (taskStatusOld.statusCode != 0) { //任务已完成
                    Logger.log(TAG, "already done")

                    //去领奖
                    handleAutoGetReward(taskStatusOld as CustomTaskModel, object : IAutoRewardCallback
                    {
                        override fun onResult(autoRewardResult: AutoRewardResult, updatedTaskModel: CustomTaskModel) {
                            // The toast appears only when the claim was skipped for a
                            // non-auto-reward task (code -1), statusCode is exactly 1, and
                            // showToast is set. Other result codes stay silent.
                            if (autoRewardResult.code == -1 && taskStatusOld.statusCode == 1 && showToast) {

                                    Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, "已完成，请到任务首页领取金币", Toast.LENGTH_SHORT).show()
                            }
                            // The cast needs the model to also be a TaskStatus. It is the same
                            // object that handleAutoGetReward received, possibly updated after a
                            // claim.
                            callback.onSuccess(updatedTaskModel as TaskStatus, autoRewardResult)
                        }
                    })

                } else {
                    //进度不超过目标值
                    val targetCurrent = taskStatusOld.current + step
                    // Clamps progress to the target. With current 3, step 2 and target 4,
                    // targetCurrent is 5, so 4 is sent.
                    val newProgress =
                        if (targetCurrent > taskStatusOld.target) {
                            taskStatusOld.target
                        } else {
                            targetCurrent
                        }
                    //更新任务进度
                    TaskService.updateOneTimeStatus(
                        taskKey,
                        object : IOneTimeTaskCallback
                        {
                            override fun onSuccess(taskStatus: TaskStatus) {

                                // Logs completion only on the change from statusCode 0 to 1 or 2.
                                // It compares against the old status captured before the update,
                                // so later calls on a finished task do not log again.
                                if ((taskStatus.statusCode == 1 || taskStatus.statusCode == 2) && taskStatusOld.statusCode == 0) { //从任务未完成到任务已完成
                                    logTaskComplete(taskKey) //上报任务完成埋点
                                }

                                //去领奖
                                handleAutoGetReward(taskStatus as CustomTaskModel, object : IAutoRewardCallback
                                {
                                    override fun onResult(autoRewardResult: AutoRewardResult, updatedTaskModel: CustomTaskModel) {
                                        // The toast test uses the freshly updated status, not the
                                        // old one.
                                        if (autoRewardResult.code == -1 && taskStatus.statusCode == 1 && showToast) {
                                            Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, "已完成，请到任务首页领取金币", Toast.LENGTH_SHORT).show()
                                        }
                                        callback.onSuccess(updatedTaskModel as TaskStatus, autoRewardResult)
                                    }
                                })
                            }

                            override fun onFailed(errCode: Int, errMsg: String) {
                                callback.onFailed(errCode, errMsg)
                            }
                        },
                        newProgress,
                        taskExtra
                    )
                }
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * Passes the callback straight to TaskService without wrapping it.
     */
    fun getMultiTimeTaskProgress(taskKey: String, callback: IMultiTimeTaskCallback){
        TaskService.fetchMultiTimeTaskProgress(taskKey, callback)
    }

    /**
     * Follows the same fetch, update and claim sequence as one-time tasks. The difference is that
     * progressValue is an absolute value sent as is, not a step added to the current progress, and
     * it is not clamped here.
     */
    fun updateMultiTimeTask(taskKey: String,
                            showToast: Boolean, //是否需要toast弹窗
                            progressValue: Int, //要更新到的最新的进度值 比如: 走了5千步,那么progressValue就是5千，如果继续走了5千步就是1万，progressValue就是1万。
                            callback: IUpdateMultiTimeTaskCallback,
                            taskExtra: TaskExtra = TaskExtra(TaskExtra.CALLBACK_REWARD_TYPE_NONE, 0, 0, "") //下发奖励携带的额外参数
     ){

        getMultiTimeTaskProgress(taskKey, object : IMultiTimeTaskCallback {

            override fun onSuccess(taskProgressOld: TaskProgress) {
                // When isTaskDone is set, progressValue is dropped and only a claim is attempted.
                if (taskProgressOld.isTaskDone) {//如果任务完成
                    Logger.log(TAG, "already done")
                    handleAutoGetReward(taskProgressOld as CustomTaskModel, object : IAutoRewardCallback {
                        override fun onResult(autoRewardResult: AutoRewardResult, updatedTaskModel: CustomTaskModel) {
                            // Unlike the one-time flow, the toast here depends on an unclaimed
                            // reward count above zero.
                            if (autoRewardResult.code == -1 && taskProgressOld.rewardUnreceivedCount > 0 && showToast) {
                                Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, "已完成，请到任务首页领取金币", Toast.LENGTH_SHORT).show()
                            }
                            callback.onSuccess(updatedTaskModel as TaskProgress, autoRewardResult)
                        }
                    })
                } else {//任务未完成
                    TaskService.updateMultiTimeProgress(taskKey, progressValue, object : IMultiTimeTaskCallback{
                        override fun onSuccess(taskProgress: TaskProgress) {

                            // Each newly unclaimed reward counts as one completion. If the old
                            // count was 1 and the new count is 3, the offset is 2 and two events
                            // are logged; an offset of zero or less logs nothing.
                            val unRewardCountOffset =
                                taskProgress.rewardUnreceivedCount - taskProgressOld.rewardUnreceivedCount
                            if (unRewardCountOffset > 0) {
                                //每新增一次已完成（尚未领奖）上报一次
                                for(index in 0 until unRewardCountOffset){
                                    logTaskComplete(taskKey)
                                }
                            }

                            handleAutoGetReward(taskProgress as CustomTaskModel, object : IAutoRewardCallback {
                                override fun onResult(autoRewardResult: AutoRewardResult, updatedTaskModel: CustomTaskModel) {

                                    if (autoRewardResult.code == -1 && taskProgress.rewardUnreceivedCount > 0 && showToast) {
                                        Toast.makeText(LuckyCatToBConfigManager.getInstance().appContext, "已完成，请到任务首页领取金币", Toast.LENGTH_SHORT).show()
                                    }
                                    callback.onSuccess(updatedTaskModel as TaskProgress, autoRewardResult)
                                }
                            })
                        }

                        override fun onFailed(errCode: Int, errMsg: String) {
                            callback.onFailed(errCode, errMsg)
                        }
                    }, taskExtra)
                }
            }

            override fun onFailed(errCode: Int, errMsg: String) {
                callback.onFailed(errCode, errMsg)
            }
        })
    }

    /**
     * Sends customize_task_complete, with task_name set to taskKey, through the config manager's
     * app log hook.
     */
    internal fun logTaskComplete(taskKey: String) {
        LuckyCatToBConfigManager.getInstance().apply {
            val obj = JSONObject()
            obj.put("task_name", taskKey)
            onAppLogEvent("customize_task_complete", obj)
        }
        Logger.log(TAG, "logTaskComplete")
    }

    /**
     * Sends do_task_done the same way. handleAutoGetReward calls it after each successful claim.
     */
    internal fun logTaskDone(taskKey: String){
        LuckyCatToBConfigManager.getInstance().apply {
            val obj = JSONObject()
            obj.put("task_name", taskKey)
            onAppLogEvent("do_task_done", obj)
        }
        Logger.log(TAG, "logTaskDone")
    }

    /**
     * Result codes are -1 when the task is not an auto-reward task, -2 when there is nothing to
     * receive, -3 when the claim request fails or returns no payload, and 0 on success. Only code
     * 0 carries a TaskReward, and the first two checks return at once without sending a request.
     */
    internal fun handleAutoGetReward(task: CustomTaskModel, callback: IAutoRewardCallback) {

        //判断该任务是否自动领奖
        if (!task.isAutoReward) {
            Logger.log(TAG, "无法自动领奖 该任务不是自动领奖类型")
            callback.onResult(
                AutoRewardResult(
                    false,
                    -1,
                    null,
                    0,
                    ""
                ), task
            )
            return
        }

        //判断是否CanReceived状态
        if (!task.canReceiveReward()) {
            Logger.log(TAG, "无法自动领奖 该任务无可领取奖励")
            callback.onResult(
                AutoRewardResult(
                    false,
                    -2,
                    null,
                    0,
                    ""
                ), task
            )
            return
        }

        TaskService.requestAutoReward(
            task.taskKey,
            { requestReward, errCode, errMsg, taskDone ->

                if (requestReward && taskDone != null) {
                    logTaskDone(task.taskKey)
                    // Updates the model in place before the callback, so callers receive the
                    // post-claim state in updatedTaskModel.
                    task.updateStatusWhenReceived()

                    // optInt and optString fall back to 0 and an empty string when the keys are
                    // missing.
                    val goldCount = taskDone.optInt("reward_amount")
                    val rewardType = taskDone.optString("reward_type")
                    // The service's errCode and errMsg are passed through even on success.
                    callback.onResult(
                        AutoRewardResult(
                            true,
                            0,
                            TaskReward(task.taskKey, rewardType, goldCount),
                            errCode,
                            errMsg
                        ), task
                    )
                } else {
                    callback.onResult(
                        AutoRewardResult(
                            false,
                            -3,
                            null,
                            errCode,
                            errMsg
                        ), task
                    )
                }
            }
        )
    }

    /**
     * Receives exactly one result per handleAutoGetReward call on every path, paired with the task
     * model that call was given.
     */
    interface IAutoRewardCallback {

        fun onResult(autoRewardResult: AutoRewardResult,
                        updatedTaskModel: CustomTaskModel)
    }
}
