/*
 * Runs the settings GET as a ServerRequest and hands the unwrapped data object, as JSON text, to
 * an optional FetchCallback; a failed request is logged and reported without its code or message.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/**
 * GET luckycat/open/v1/settings: the SDK settings, data
 * `{"<key>": {"value": "<text>"}, …, "rit_map": {…}, "ad_params": {…}}`. The settings text (the
 * data object) goes to [FetchCallback.onSuccess]; any failure to [FetchCallback.onFailure]. Both
 * are called on the worker thread that ran the request.
 */
class RequestWrapper(private val callback: FetchCallback?) : ServerRequest() {

    interface FetchCallback {
        fun onSuccess(value: String)
        fun onFailure()
    }

    /**
     * Overrides ServerRequest's main-thread default, so run() calls onSuccess or onFailed directly
     * on its own thread.
     */
    override val callbackOnMainThread get() = false
    override fun send(manager: LuckyCatToBConfigManager) = get(manager, PATH)
    override fun onSuccess(data: JSONObject) { callback?.onSuccess(data.toString()) }
    override fun onFailed(errorCode: Int, errorMsg: String) {
        Logger.d("pangrowth-luckycat", "settings request failed: $errorCode $errorMsg")
        // Only a bare failure reaches the callback; the code and message end up only in the log.
        callback?.onFailure()
    }

    companion object {
        const val PATH = "luckycat/open/v1/settings"
    }
}
