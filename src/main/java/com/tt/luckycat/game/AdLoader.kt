/*
 * Declares the two ad-loading overloads an ad source must provide, full-screen and banner, plus a
 * shared default that serializes user data into the name/value JSON array those loads carry.
 */
package com.tt.luckycat.game

import android.app.Activity
import com.bytedance.ug.sdk.luckycat.impl.ad.IBannerAdCallback
import org.json.JSONArray
import org.json.JSONObject

interface AdLoader {
    fun loadAd(
        activity: Activity, adRit: String,
        extraParams: Map<String, String>, callback: ScreenAdCallback
    )

    fun loadAd(
        activity: Activity, adRit: String,
        extraParams: Map<String, String>, callback: IBannerAdCallback
    )

    /**
     * Builds external_uid first when the id is positive, then one entry per extra key; for id 42
     * and {a=b} the result is [{"name":"external_uid","value":"42"},{"name":"a","value":"b"}].
     */
    fun buildExtraParams(externalUserId: Long, extra: Map<String, String>): String {
        var data=""
        try {
            var ja=JSONArray()
            var jo=JSONObject()
            if (externalUserId > 0) {
                jo.put("name","external_uid")
                jo.put("value",externalUserId.toString())
            }
            ja.put(jo)
            extra.keys.forEach {
                jo=JSONObject()
                jo.put("name",it)
                jo.put("value",extra[it])
                ja.put(jo)
            }
            data=ja.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

}
