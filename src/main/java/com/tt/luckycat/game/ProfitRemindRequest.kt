package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/**
 * Fetches the profit remind of the logged-in user. Run it on a worker thread; the callback runs on
 * the main thread. Anything but err_no 0 with a "data" object is onFailed.
 */
class ProfitRemindRequest(private val callback: Callback) : Runnable {

    interface Callback {
        fun onSuccess(model: ProfitRemindModel)

        fun onFailed()
    }

    private val handler = Handler(Looper.getMainLooper())

    override fun run() {
        val model: ProfitRemindModel? = try {
            val config = LuckyCatToBConfigManager.getInstance()
            val response = config.executeGet(20480, config.urlPrefix + PATH, null)
            val json = JSONObject(response.content)
            val data = json.optJSONObject("data")
            if (json.optInt("err_no", -1) == 0 && data != null) ProfitRemindModel.fromJson(data) else null
        } catch (e: Exception) {
            Logger.d(TAG, "profit remind request failed: $e")
            null
        }
        handler.post {
            if (model != null) callback.onSuccess(model) else callback.onFailed()
        }
    }

    companion object {
        private const val TAG = "ProfitRemindRequest"
        const val PATH = "luckycat/open/v1/user/profit_remind"
    }
}
