/*
 * Works out how long setup ran from InitStateTracker's start time, then sends that duration to the
 * host as an app log event.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

/** Tells the host, through its app log, that the SDK finished setting up and how long it took. */
object InitCompleteNotifier {
    const val EVENT = "luckycat_sdk_init_complete"

    @JvmStatic
    fun notifyComplete() {
        val start = InitStateTracker.startTime
        // A start time of 0 means no run was ever stamped, so -1 is sent instead of the time since
        // the epoch; e.g. start 1000 and now 1450 give 450.
        val duration = if (start > 0) System.currentTimeMillis() - start else -1L
        Logger.d("pangrowth-luckycat", "init complete in $duration ms")
        LuckyCatToBConfigManager.getInstance().onAppLogEvent(EVENT, JSONObject().put("duration", duration))
    }
}
