/*
 * Posts an empty JSON body to the sign-in path through a ServerRequest that ThreadUtils.execute
 * runs, then turns the answer's data into a SigninModel for the SigninModelCallback. A success
 * goes through parse, and a failure hands its code and message straight to onFail.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONArray
import org.json.JSONObject

/**
 * Signs the user in for today on the SDK's server (POST [TaskService.PATH_SIGN_IN]) and answers the
 * sign-in state the dialog shows. reward_no 0 means today's reward was granted by this request.
 */
object SigninLoader {

    @JvmStatic
    fun load(callback: SigninModelCallback) {
        ThreadUtils.execute(object : ServerRequest() {
            override fun send(manager: LuckyCatToBConfigManager) = post(manager, TaskService.PATH_SIGN_IN, JSONObject())
            override fun onSuccess(data: JSONObject) = callback.onSuccess(parse(data))
            override fun onFailed(errorCode: Int, errorMsg: String) = callback.onFail(errorCode, errorMsg)
        })
    }

    internal fun parse(data: JSONObject): SigninModel {
        val days = ArrayList<DayReward>()
        // A missing day_list is read as an empty array, so days is empty rather than the call
        // failing.
        val dayArray = data.optJSONArray("day_list") ?: JSONArray()
        for (i in 0 until dayArray.length()) {
            // An entry that is not an object still adds DayReward(0), so days keeps one slot per
            // array entry: [{"reward_amount":5},"x"] gives amounts [5, 0].
            days.add(DayReward(dayArray.optJSONObject(i)?.optInt("reward_amount") ?: 0))
        }
        // Every field is read with an opt call, so a missing one becomes 0, false or an empty
        // string instead of an error.
        return SigninModel(
            data.optInt("reward_no"),
            days,
            data.optInt("today"),
            data.optBoolean("show_ad"),
            data.optInt("ad_amount"),
            data.optInt("ad_rit"),
            data.optString("ad_task_key"),
            data.optString("display_btn"),
            data.optString("display_tag"),
            data.optString("display_title_first"),
            data.optString("display_title_second")
        )
    }
}
