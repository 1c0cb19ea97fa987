/*
 * Checks for task_key, rit_id and a host activity, then starts the reward video through
 * RewardVideoManager. The final reward outcome answers the page once through success or failure.
 * Every intermediate reward event is pushed to the page separately as a JsBridge event while the
 * video runs.
 */
package com.tt.luckycat.game

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.sdk.bytebridge.web.conduct.JsBridge
import com.bytedance.ug.sdk.luckycat.api.callback.IGoRewardCallback
import com.bytedance.ug.sdk.luckycat.api.reward_video.RewardVideoManager
import com.bytedance.ug.sdk.luckycat.api.view.IExposeView
import org.json.JSONObject

/**
 * luckycatStartRewardVideo: plays the reward video rit_id for task_key and answers the reward;
 * meanwhile each ad event goes to the page as rewardAdVideoStatusChange {task_key, status}.
 */
class SixteenthBridgeMethod : LuckyCatBridgeMethod() {
    override val name = "luckycatStartRewardVideo"

    override fun handle(params: JSONObject, callback: XBridgeMethod.Callback) {
        // Each check ends handle when it yields null, so the video starts only once both keys and
        // an activity are present.
        val taskKey = requireString(params, "task_key", callback) ?: return
        val ritId = requireString(params, "rit_id", callback) ?: return
        val host = requireHolder(activity, "activity", callback) ?: return
        RewardVideoManager.startRewardVideo(host, taskKey, ritId, object : IGoRewardCallback() {
            // The extra JSONObject from the reward callback is passed on as the answer's data; the
            // expose view is not used.
            override fun onSuccess(extra: JSONObject?, exposeView: IExposeView?) = success(callback, extra)
            override fun onFail(code: Int, msg: String?) = failure(callback, code, msg)
            override fun onRewardEvent(event: Int) {
                // If the WebView is gone by the time an event fires, that event is dropped without
                // error.
                val page = webView ?: return
                // The raw event int is sent as status, so the page must map the numbers itself.
                val data = JSONObject().put("task_key", taskKey).put("status", event)
                // The event uses code 1 and message "success", the same envelope as a successful
                // answer.
                JsBridge.sendEvent("rewardAdVideoStatusChange",
                    JSONObject().put("code", 1).put("data", data).put("message", "success"), page)
            }
        })
    }
}
