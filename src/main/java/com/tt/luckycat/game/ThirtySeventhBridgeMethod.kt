/*
 * Bridge entry that starts a withdraw from the page's activity for the given type and task, and
 * answers the page through the listener. Each step the listener reports is sent as a success
 * holding that step's enum name.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import org.json.JSONObject

/** luckycatWithdraw: starts the withdraw of withdraw_type for the cash task task_key; answers the step it reaches. */
class ThirtySeventhBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatWithdraw"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        val withdrawType = requireInt(params, "withdraw_type", callback) ?: return
        val taskKey = requireString(params, "task_key", callback) ?: return
        val host = requireHolder(activity, "activity", callback) ?: return
        WithdrawManager.startWithdrawFromActivity(host, withdrawType, taskKey, object : WithdrawManager.WithdrawListener {
            override fun onStep(step: WithdrawManager.WithdrawStep) = success(callback, mapOf("step" to step.name))
        })
    }
}
