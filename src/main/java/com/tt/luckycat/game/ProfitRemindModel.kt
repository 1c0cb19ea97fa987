/*
 * A plain holder of the remind fields; fromJson reads each with an opt getter, so missing keys
 * become 0, false or "" instead of throwing.
 */
package com.tt.luckycat.game

import org.json.JSONObject

/**
 * The server's profit remind: whether to remind now, with what texts, and when (in seconds) the
 * next remind may come.
 */
class ProfitRemindModel(
    @JvmField val nextRemindTime: Long,
    val needRemind: Boolean,
    val title: String,
    val content: String,
    val buttonText: String,
    val schema: String
) {
    companion object {
        /** Reads the "data" object of the profit remind answer. */
        @JvmStatic
        fun fromJson(data: JSONObject): ProfitRemindModel = ProfitRemindModel(
            data.optLong("next_remind_time"),
            data.optBoolean("need_remind"),
            data.optString("title"),
            data.optString("content"),
            data.optString("button_text"),
            data.optString("schema")
        )
    }
}
