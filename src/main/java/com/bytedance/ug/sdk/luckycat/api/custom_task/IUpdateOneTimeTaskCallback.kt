/*
 * Receives a one-time task's status with the outcome of its auto reward, or an error.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IUpdateOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus, autoRewardResult: AutoRewardResult)
    fun onFailed(errCode: Int, errMsg: String)
}
