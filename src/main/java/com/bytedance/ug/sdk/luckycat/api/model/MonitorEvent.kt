/*
 * A mutable record; serviceName starts empty, status at 0 and category null.
 */
package com.bytedance.ug.sdk.luckycat.api.model

/**
 * One monitor record handed to the host's app log config.
 */
class MonitorEvent {
    var serviceName: String = ""
    var status: Int = 0
    var category: Map<String, String>? = null
}
