/*
 * Receives the progress of a multi-time task, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

interface IMultiTimeTaskCallback {
    fun onSuccess(taskProgress: TaskProgress)
    fun onFailed(errCode: Int, errMsg: String)
}
