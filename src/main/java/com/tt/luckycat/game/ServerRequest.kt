/*
 * Each subclass supplies send and the two outcome hooks. run() calls fetch, which invokes send
 * with the config manager, parses and classifies the answer into a ServerAnswer, and then delivers
 * exactly one outcome. The get and post helpers resolve a path with fullUrl and pass the shared
 * TIMEOUT. A subclass may change unwrapEnvelope or callbackOnMainThread; RequestWrapper, for
 * example, turns main-thread delivery off.
 */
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
 * thread, or on the worker thread when [callbackOnMainThread] is false. [fetch] is the same
 * reading for callers that are not a ServerRequest.
 */
abstract class ServerRequest : Runnable {

    /** Sends the request; the helpers below cover the usual forms. */
    @Throws(Exception::class)
    protected abstract fun send(manager: LuckyCatToBConfigManager): NetResponse?

    protected abstract fun onSuccess(data: JSONObject)

    protected abstract fun onFailed(errorCode: Int, errorMsg: String)

    /** false: answer with the whole JSON answer instead of unwrapping its err_no/data envelope. */
    protected open val unwrapEnvelope: Boolean = true

    /**
     * Default true: run() posts the outcome through ThreadUtils.runOnUiThread; false delivers it
     * on the thread that ran the request.
     */
    protected open val callbackOnMainThread: Boolean = true

    final override fun run() {
        // fetch never throws, so every run ends in exactly one onSuccess or onFailed.
        val answer = fetch(unwrapEnvelope) { send(it) }
        val deliver = Runnable {
            val data = answer.data
            // A non-null data is a success even when it is an empty object.
            if (data != null) onSuccess(data) else onFailed(answer.errNo, answer.errTips)
        }
        if (callbackOnMainThread) ThreadUtils.runOnUiThread(deliver) else deliver.run()
    }

    protected fun get(manager: LuckyCatToBConfigManager, url: String): NetResponse? =
        manager.executeGet(TIMEOUT, fullUrl(manager, url), null)

    /**
     * A null body is posted as an empty JSON object.
     */
    protected fun post(manager: LuckyCatToBConfigManager, url: String, body: JSONObject?): NetResponse? =
        manager.executePost(TIMEOUT, fullUrl(manager, url), body ?: JSONObject())

    companion object {
        private const val TAG = "luckycat-request"
        // The same timeout value goes to every get and post.
        const val TIMEOUT = 20480
        /** The request threw (no connection, timeout, host error). */
        const val ERROR_EXCEPTION = -1
        /** The answer was empty or not a JSON object. */
        const val ERROR_PARSE = -2

        /** A path of the SDK's server gets the host's URL prefix; a URL with a scheme is kept. */
        @JvmStatic
        fun fullUrl(manager: LuckyCatToBConfigManager, url: String): String =
            if (url.contains("://")) url else manager.urlPrefix + url

        /**
         * Sends with [send] on the calling thread and reads the answer as the class comment says;
         * never throws. With [unwrap] false a JSON answer is the data as a whole.
         */
        fun fetch(unwrap: Boolean = true, send: (LuckyCatToBConfigManager) -> NetResponse?): ServerAnswer {
            try {
                // send runs on the caller's thread; any exception it throws, including a failed
                // require, is caught below.
                val response = send(LuckyCatToBConfigManager.getInstance())
                val content = response?.content
                val json = parseObject(content)
                return when {
                    json == null -> {
                        // Example: a 502 with an HTML body fails with 502 and "invalid response: "
                        // plus the first 100 characters. A 200 with a blank body fails with
                        // ERROR_PARSE and "empty response". A null response counts as code 0 and
                        // also gives ERROR_PARSE.
                        val httpCode = response?.code ?: 0
                        ServerAnswer(if (httpCode != 0 && httpCode != 200) httpCode else ERROR_PARSE,
                            if (content.isNullOrBlank()) "empty response" else "invalid response: " + content.take(100), null)
                    }
                    // Without unwrapping, any JSON object is a success, even one carrying a
                    // non-zero err_no.
                    !unwrap -> ServerAnswer(0, "", json)
                    // A missing err_no reads as ERROR_PARSE, so {"data":{}} fails with -2 and an
                    // empty message, while {"err_no":0} succeeds with an empty data object.
                    json.optInt("err_no", ERROR_PARSE) == 0 -> ServerAnswer(0, "", json.optJSONObject("data") ?: JSONObject())
                    else -> ServerAnswer(json.optInt("err_no", ERROR_PARSE), json.optString("err_tips", ""), null)
                }
            } catch (e: Exception) {
                Logger.e(TAG, "request failed", e)
                // An exception without a message reports its toString instead.
                return ServerAnswer(ERROR_EXCEPTION, e.message ?: e.toString(), null)
            }
        }

        private fun parseObject(content: String?): JSONObject? {
            // Null, empty and whitespace-only answers are not parsed at all.
            if (content.isNullOrBlank()) return null
            return try {
                JSONObject(content)
            } catch (e: Exception) {
                null
            }
        }
    }
}

/** What [ServerRequest.fetch] read: [data] on success (errNo 0), else errNo and errTips. */
class ServerAnswer(val errNo: Int, val errTips: String, val data: JSONObject?) {
    /** The error code to report when the answer is unusable: a success without usable data counts as [ServerRequest.ERROR_EXCEPTION]. */
    fun failCode(): Int = if (errNo == 0) ServerRequest.ERROR_EXCEPTION else errNo

    /** The callers' name for [errTips]. */
    fun failMsg(): String = errTips
}
