/*
 * Caches task key to rit id mappings in one JSONObject, persisted whole to SharePrefHelper after
 * each change. Lookups are answered from it before falling back to a PostTaskInfoRequest.
 */
package com.tt.luckycat.game

import android.text.TextUtils
import com.bytedance.ug.sdk.luckycat.api.callback.ITaskInfoCallback
import org.json.JSONObject

object TaskRitMap {

    private const val KEY_RIT_MAP = "sp_rit_map"
    private val ritMap: JSONObject =
        SharePrefHelper.getInstance().getJSONObject(KEY_RIT_MAP, JSONObject())

    const val TASK_KEY_SCREEN = "task_key_screen"
    const val TASK_KEY_BANNER = "task_key_banner"

    @JvmStatic
    fun updateRitMap(data: JSONObject) {
        val ritMapData = data.optJSONObject("rit_map")
        // Merges: keys missing from rit_map stay, and empty values are skipped so they never erase
        // a stored id.
        if (ritMapData != null) {
            val iterator = ritMapData.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val value = ritMapData.optString(key) ?: ""
                if (!TextUtils.isEmpty(value)) {
                    ritMap.put(key, value)
                }
            }

            SharePrefHelper.getInstance().putJSONObject(KEY_RIT_MAP, ritMap)
        }
    }

    @JvmStatic
    fun clearRitMap() {
        val iterator = ritMap.keys()
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
        SharePrefHelper.getInstance().putJSONObject(KEY_RIT_MAP, ritMap)
    }

    @JvmStatic
    fun fetchRitId(taskKey: String, callback: ITaskInfoCallback) {
        val localRitId = ritMap.optString(taskKey)
        // A cached id answers synchronously on the caller's thread; only a miss goes through
        // ThreadUtils.
        if (!TextUtils.isEmpty(localRitId)) {
            callback.onSuccess(localRitId)
            return
        }

        ThreadUtils.execute(PostTaskInfoRequest(taskKey, object : ITaskInfoCallback {
            // The fetched id is passed on but not written into ritMap here.
            override fun onSuccess(ritId: String) {
                callback.onSuccess(ritId)
            }

            override fun onFailed(errorCode: Int, errorMsg: String?) {
                Logger.log("PostTaskInfoRequest onFailed $errorCode $errorMsg")
                callback.onFailed(errorCode, "post task info error:$errorMsg")
            }

        }))
    }

    @JvmStatic
    fun getRitId(taskKey: String): String {
        // Returns an empty string for an unknown key, through the optString default.
        return ritMap.optString(taskKey)
    }
}
