package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.NetResponse
import org.json.JSONObject

/**
 * Base of the requests to the SDK's server. [run] (on a background thread) sends the request and
 * reads the answer `{"err_no":0,"err_tips":"","data":{...}}`: err_no 0 is a success carrying
 * `data` (an empty object when absent), any other err_no a failure with err_tips. A thrown
 * exception fails with [ERROR_EXCEPTION], an empty or non-JSON answer with [ERROR_PARSE] (or the
 * HTTP code when it is not a success). The outcome reaches [onSuccess]/[onFailed] on the main
 * thread, or on the worker thread when [callbackOnMainThread] is false.
 */
abstract class ServerRequest : Runnable {

    /** Sends the request; the helpers below cover the usual forms. */
    @Throws(Exception::class)
    protected abstract fun send(manager: LuckyCatToBConfigManager): NetResponse?

    protected abstract fun onSuccess(data: JSONObject)

    protected abstract fun onFailed(errorCode: Int, errorMsg: String)

    /** false: answer with the whole JSON answer instead of unwrapping its err_no/data envelope. */
    protected open val unwrapEnvelope: Boolean = true

    protected open val callbackOnMainThread: Boolean = true

    final override fun run() {
        var data: JSONObject? = null
        var code = ERROR_EXCEPTION
        var message = ""
        try {
            val response = send(LuckyCatToBConfigManager.getInstance())
            val content = response?.content
            val json = parseObject(content)
            when {
                json == null -> {
                    val httpCode = response?.code ?: 0
                    code = if (httpCode != 0 && httpCode != 200) httpCode else ERROR_PARSE
                    message = if (content.isNullOrBlank()) "empty response" else "invalid response: " + content.take(100)
                }
                !unwrapEnvelope -> data = json
                json.optInt("err_no", ERROR_PARSE) == 0 -> data = json.optJSONObject("data") ?: JSONObject()
                else -> {
                    code = json.optInt("err_no", ERROR_PARSE)
                    message = json.optString("err_tips", "")
                }
            }
        } catch (e: Exception) {
            Logger.e(TAG, javaClass.simpleName + " failed", e)
            code = ERROR_EXCEPTION
            message = e.message ?: e.toString()
        }
        val result = data
        val deliver = Runnable {
            if (result != null) onSuccess(result) else onFailed(code, message)
        }
        if (callbackOnMainThread) ThreadUtils.runOnUiThread(deliver) else deliver.run()
    }

    protected fun get(manager: LuckyCatToBConfigManager, url: String): NetResponse? =
        manager.executeGet(TIMEOUT, fullUrl(manager, url), null)

    protected fun post(manager: LuckyCatToBConfigManager, url: String, body: JSONObject?): NetResponse? =
        manager.executePost(TIMEOUT, fullUrl(manager, url), body ?: JSONObject())

    companion object {
        private const val TAG = "luckycat-request"
        const val TIMEOUT = 20480
        /** The request threw (no connection, timeout, host error). */
        const val ERROR_EXCEPTION = -1
        /** The answer was empty or not a JSON object. */
        const val ERROR_PARSE = -2

        /** A path of the SDK's server gets the host's URL prefix; a URL with a scheme is kept. */
        @JvmStatic
        fun fullUrl(manager: LuckyCatToBConfigManager, url: String): String =
            if (url.contains("://")) url else manager.urlPrefix + url

        private fun parseObject(content: String?): JSONObject? {
            if (content.isNullOrBlank()) return null
            return try {
                JSONObject(content)
            } catch (e: Exception) {
                null
            }
        }
    }
}
