/*
 * Sends red-packet monitor events to the LuckyCat config manager singleton. Each report method
 * fills a string-to-string category map, wraps it in a MonitorEvent with its own service name and
 * status 0, and passes it to onMonitorEvent. The popup API, red-done and reward reports share one
 * shape of numeric code plus message, so outcome detail lives in the category rather than in
 * status.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent
import com.bytedance.ug.sdk.luckycat.api.redpacket.Reason
import java.util.HashMap

/**
 * 红包monitor事件埋点管理类
 */
object RedPacketReporter {
    const val UNSET_ID = -1
    const val UNKNOWN_VALUE = "unknown"
    private const val showEventName = "native_red_packet_show"
    private const val notShowEventName = "native_red_packet_not_show"
    private const val popupApiEventName = "popup_api_result"
    private const val redDoneEventName = "red_done_result"
    private const val rewardEventName = "get_reward_result"

    @JvmStatic
    fun reportRedPacketShow(auto: Boolean){
        val categoryJsonObj = HashMap<String,String>()
        // The boolean is sent as the string "1" or "0" because the category map holds only
        // strings.
        categoryJsonObj["auto"] = if(auto){"1"}else {"0"}
        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = showEventName
        // Status is 0 for every event from this object, including failure reports, so dashboards
        // must read the category code to tell outcomes apart.
        monitorEvent.status = 0
        monitorEvent.category = categoryJsonObj
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportRedPacketNotShow(reason: Reason){
        val categoryJsonObj = HashMap<String,String>()
        // Only NO_ACTIVITY and DONE_BEFORE get their own labels; every other Reason value is
        // reported as the uppercase string "UNKNOWN".
        categoryJsonObj["reason"] = when(reason){
            Reason.NO_ACTIVITY -> {
                "no_activity"
            }
            Reason.DONE_BEFORE -> {
                "done_before"
            }
            else -> {
                "UNKNOWN"
            }
        }

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = notShowEventName
        monitorEvent.status = 0
        monitorEvent.category = categoryJsonObj
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportPopupApiResult(code: Int, msg: String){
        val categoryJsonObj = HashMap<String,String>()
        // The code is stringified and msg is stored as given; RewardManager reports success as
        // code 0 with an empty message.
        categoryJsonObj["code"] = code.toString()
        categoryJsonObj["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = popupApiEventName
        monitorEvent.status = 0
        monitorEvent.category = categoryJsonObj
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportRedDoneResult(code: Int, msg: String){
        val categoryJsonObj = HashMap<String,String>()
        categoryJsonObj["code"] = code.toString()
        categoryJsonObj["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = redDoneEventName
        monitorEvent.status = 0
        monitorEvent.category = categoryJsonObj
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(monitorEvent)
    }

    @JvmStatic
    fun reportRewardResult(code: Int, msg: String){
        val categoryJsonObj = HashMap<String,String>()
        categoryJsonObj["code"] = code.toString()
        categoryJsonObj["msg"] = msg

        val monitorEvent = MonitorEvent()
        monitorEvent.serviceName = rewardEventName
        monitorEvent.status = 0
        monitorEvent.category = categoryJsonObj
        LuckyCatToBConfigManager.getInstance().onMonitorEvent(monitorEvent)
    }
}
