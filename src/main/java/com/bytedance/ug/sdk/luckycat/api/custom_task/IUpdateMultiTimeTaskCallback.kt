/*
 * Receives a multi-time task's progress with the outcome of its auto reward, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IUpdateMultiTimeTaskCallback {
    fun onSuccess(taskProgress: TaskProgress, autoRewardResult: AutoRewardResult)
    fun onFailed(errCode: Int, errMsg: String)
}
