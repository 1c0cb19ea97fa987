/*
 * Fetches the red packet popup description and reports a popup message as read, each through a
 * Runnable given to ThreadUtils.execute. The fetch parses err_no, err_tips and a data object into
 * a RedPopupModel, then posts it to the main looper Handler so RedPopupCallback methods run on the
 * main thread. Other outcomes post onFail instead. Network exceptions become a null response and
 * unparsable bodies an empty JSONObject, so neither throws into the caller.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONException
import org.json.JSONObject

object RedPopupApi {

    private const val TAG = "RedPopupApi"
    /**
     * Both endpoint URLs are built from this base at compile time.
     */
    private const val BASE_URL = "https://reward-api.example"
    private const val POPUP_URL = "$BASE_URL/luckycat/open/v1/task/redpack_popup"
    private const val MESSAGE_READ_URL = "$BASE_URL/luckycat/open/v1/message/read"

    /**
     * Bound to the main looper, so every Runnable posted here, including each callback in this
     * object, runs on the UI thread.
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * 获取红包弹窗的信息
     */
    @JvmStatic
    fun fetchRedPopup(callback: RedPopupCallback) {
        // Returns at once; the callback fires later from the main looper, either onSuccess or
        // onFail.
        ThreadUtils.execute(FetchPopupInfoTask(callback))
    }

    /**
     * 上报红包弹窗消息已读
     */
    @JvmStatic
    fun markMessageRead(key: String) {
        ThreadUtils.execute(Runnable {
            val requestJson = JSONObject()
            requestJson.put("key", key)

            // Any exception from the POST is swallowed and treated like no response, so the read
            // report is fire-and-forget with nothing returned to the caller.
            val response = try { LuckyCatToBConfigManager.getInstance().executePost(ServerRequest.TIMEOUT, MESSAGE_READ_URL, requestJson) } catch (e: Exception) { null }
            if (response != null && response.content.isNotEmpty()) {
                val json = try { JSONObject(response.content) } catch (e: JSONException) { JSONObject() }
                // Only logs the server's success flag; a body without data, an empty body or a
                // failed request ends silently.
                if (json.has("data")) {
                    val data = json.optJSONObject("data")
                    val success = data?.optBoolean("success") ?: false
                    Logger.log(TAG, "popup report success? $success")
                    return@Runnable
                }
            }
        })
    }

    /**
     * 从网络中获取红包弹窗的信息
     */
    private class FetchPopupInfoTask(private val callback: RedPopupCallback) : Runnable {
        override fun run() {
            // GET with no parameters; a thrown exception becomes null and takes the failure path
            // at the end of run.
            val response = try { LuckyCatToBConfigManager.getInstance().executeGet(ServerRequest.TIMEOUT, POPUP_URL, null) } catch (e: Exception) { null }
            if (response != null && response.content.isNotEmpty()) {
                // An answer that is no JSON reads as an empty object: the unknown failure below.
                var resultJson = try { JSONObject(response.content) } catch (e: JSONException) { JSONObject() }
                // Both header keys must be present to go on; success then depends on whether a
                // data object is present.
                if (resultJson.has("err_no") && resultJson.has("err_tips")) {
                    val errNo = resultJson.optInt("err_no")
                    val errTips = resultJson.optString("err_tips")
                    val dataJson = resultJson.optJSONObject("data")
                    if (dataJson != null) {
                        val isPop = dataJson.optBoolean("is_pop") // 是否弹出红包弹窗
                        val popJson = dataJson.optJSONObject("pop")
                        // Inverted flag: a missing or false is_post_login gives needLogin true.
                        val needLogin = !dataJson.optBoolean("is_post_login")
                        val dialogKey = dataJson.optString("key") ?: "" // 弹窗的key
                        val displayTitle = popJson?.optString("display_title") ?: "" // 红包标题文案
                        val displayUnit = popJson?.optString("display_unit") ?: ""// 金额单位文案
                        val displayTag = popJson?.optString("display_tag") ?: ""// 红包角标文案
                        val displayOpenIconUrl =
                            popJson?.optString("display_open_icon_url") ?: "" // 打开图标的url
                        // 8 applies only when pop is absent; a pop object without amount gives 0
                        // through optInt.
                        val amount = popJson?.optInt("amount") ?: 8 // 红包金额
                        handler.post( //回到主线程回调数据
                            PopupInfoDispatchTask(
                                callback = callback,
                                isPop = isPop,
                                amount = amount,
                                needLogin = needLogin,
                                displayTitle = displayTitle,
                                displayUnit = displayUnit,
                                displayTag = displayTag,
                                displayOpenIconUrl = displayOpenIconUrl,
                                dialogKey = dialogKey,
                            )
                        )

                        //接口申请结果打点
                        RedPacketReporter.reportPopupApiResult(0, "")
                        return
                    }
                    // With headers but no data the callback fails, and this path returns before
                    // any result report.
                    handler.post {
                        callback.onFail()
                    }
                    return
                }
            }
            // Empty or unreadable content and missing header fields are reported as -1 "unknown".
            handler.post {
                callback.onFail()
            }
            //接口申请结果打点
            RedPacketReporter.reportPopupApiResult(-1, "unknown")
        }
    }

    /**
     * 在主线程把弹窗信息分发给回调
     */
    private class PopupInfoDispatchTask(
        private val callback: RedPopupCallback,
        private val isPop: Boolean,
        private val amount: Int,
        private val needLogin: Boolean,
        private val displayTitle: String,
        private val displayUnit: String,
        private val displayTag: String,
        private val displayOpenIconUrl: String,
        private val dialogKey: String
    ) : Runnable {
        /**
         * Runs on the main looper and wraps the parsed fields, in constructor order, into one
         * RedPopupModel.
         */
        override fun run() {
            callback.onSuccess(
                RedPopupModel(
                    isPop, amount, needLogin, displayTitle, displayUnit,
                    displayTag, displayOpenIconUrl, dialogKey
                )
            )
        }
    }
}
