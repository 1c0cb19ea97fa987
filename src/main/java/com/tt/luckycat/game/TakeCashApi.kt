/*
 * Sends a take-cash request and reports the outcome on the main thread. submit packs its arguments
 * into a JSON body and hands a TakeCashTask to ThreadUtils.execute. That task posts the request,
 * parses the reply and posts one Runnable to the shared main-looper handler. The Runnable calls
 * either onSuccess with the record id or onError, so callers never receive a callback on the
 * worker thread.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONException
import org.json.JSONObject

object TakeCashApi {

    /**
     * Main looper, so TakeCashCallback methods always run on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    interface TakeCashCallback {
        fun onSuccess(recordId: String)

        fun onError(errMsg: String)
    }

    /**
     * Withdraws [cashAmount] (the red packet's take_cash.cash_amount) for [cashTaskKey] to the
     * WeChat account of [openId], on a worker thread.
     */
    @JvmStatic
    fun submit(cashAmount: Int, cashTaskKey: String, openId: String, accessToken: String, callback: TakeCashCallback) {
        // Values go into the body unchanged, so empty strings for openId or accessToken are sent
        // as they are.
        val params = JSONObject()
        params.put("task_key", cashTaskKey)
        params.put("cash_amount", cashAmount)
        params.put("open_id", openId)
        params.put("access_token", accessToken)
        ThreadUtils.execute(TakeCashTask(params, callback))
    }

    private class TakeCashTask constructor(private val params: JSONObject, private val callback: TakeCashCallback) : Runnable {
        override fun run() {
            // Any exception thrown by executePost is swallowed here and becomes a null response,
            // which falls through to the final unknown-error post.
            var response = try { LuckyCatToBConfigManager.getInstance().executePost(ServerRequest.TIMEOUT,
                    "https://reward-api.example/luckycat/open/v1/take_cash/take_cash", params) } catch (e: Exception) { null }
            // A null response, an empty or unreadable body, or a body without err_no or err_tips is
            // an unknown error.
            response?.let {
                if (it.content.isNotEmpty()) {
                    try { JSONObject(it.content) } catch (e: JSONException) { null }
                }
                else null
            }?.let {
                if (it.has("err_no") && it.has("err_tips")) {
                    it
                } else null
            }?.let {
                // err_no is checked before the record id, so a nonzero code reports err_tips even
                // when data carries a record id. With err_no 0 and no data object, recordId is
                // null and the generic unknown-error message is posted.
                val errCode = it.optInt("err_no")
                val errMsg = it.optString("err_tips")
                val data = it.optJSONObject("data")
                val recordId = data?.optString("take_cash_record_id")
                if (errCode != 0) {
                    // this is the enclosing TakeCashTask; the nested Runnables reach its callback
                    // through it.
                    handler.post(TakeCashErrorTask(errCode, errMsg, this))
                } else if (recordId.isNullOrEmpty()) {
                    handler.post(object : Runnable {
                        override fun run() {
                            callback.onError("未知错误")
                        }

                    })
                } else
                    handler.post(TakeCashSuccessTask(recordId, this))
            } ?: handler.post { callback.onError("未知错误") }
        }

        private class TakeCashSuccessTask constructor(private val recordId: String, private val task: TakeCashTask) : Runnable {
            override fun run() {
                task.callback.onSuccess(recordId)
            }
        }

        private class TakeCashErrorTask constructor(private val errCode: Int, private val errMsg: String, private val task: TakeCashTask) : Runnable {
            override fun run() {
                task.callback.onError(errMsg)
            }
        }
    }
}
