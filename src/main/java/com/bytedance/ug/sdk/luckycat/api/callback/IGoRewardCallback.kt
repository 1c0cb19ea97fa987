/*
 * Abstract callback for a reward flow. Every hook defaults to a no-op, so subclasses override only
 * the events they need. provideExpectReward returns null unless it is overridden.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

import com.bytedance.ug.sdk.luckycat.api.custom_task.TaskExtra
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

abstract class IGoRewardCallback {

    open fun onSuccess(extra: JSONObject?, exposeView: IExposeView?){}

    open fun onFail(code: Int, msg: String?){}

    open fun onRewardEvent(event: Int){}

    open fun provideExpectReward(context: Map<String, Any>): TaskExtra?{
        return null
    }
}
