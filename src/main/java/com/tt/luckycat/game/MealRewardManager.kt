package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.callback.ICheckRewardCallback
import com.bytedance.ug.sdk.luckycat.api.model.SchemaModel

/**
 * The meal subsidy: the server tells whether it can be taken now; it is taken on the task page,
 * which the answered schema opens.
 */
object MealRewardManager {

    @JvmStatic
    fun checkReward(taskKey: String, callback: ICheckRewardCallback) {
        val taskPage = SchemaModel.Builder().setUrl(LuckyCatToBConfigManager.getInstance().getPreloadUrl()).build()
        TaskService.checkReward(taskKey, taskPage.toSchema(), callback)
    }
}
