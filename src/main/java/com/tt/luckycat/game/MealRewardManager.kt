/*
 * One call: forwards the task key, a schema built from a SchemaModel builder with nothing set, and
 * the callback to TaskService.checkReward.
 */
package com.tt.luckycat.game

import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel

/**
 * The meal subsidy: the server tells whether it can be taken now; it is taken on the task page,
 * which the answered schema opens.
 */
object MealRewardManager {

    @JvmStatic
    fun checkReward(taskKey: String, callback: ICheckRewardCallback) {
        TaskService.checkReward(taskKey, SchemaModel.Builder().build().toSchema(), callback)
    }
}
