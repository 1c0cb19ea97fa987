/*
 * Receives the status of a one-time task, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IOneTimeTaskCallback {
    fun onSuccess(taskStatus: TaskStatus)
    fun onFailed(errCode: Int, errMsg: String)
}
