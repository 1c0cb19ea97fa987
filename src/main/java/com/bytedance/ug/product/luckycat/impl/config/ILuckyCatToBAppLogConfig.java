/*
 * The SDK asks the host for device and install ids, and for common parameters, which are either
 * appended to a URL or put into a map. In return the SDK hands the host its app-log, monitor and
 * log events. Both common-parameter methods receive the isJson flag.
 */
package com.bytedance.ug.product.luckycat.impl.config;

import com.bytedance.ug.sdk.luckycat.api.model.MonitorEvent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Host-side app log: device and install ids, common params and event reporting.
 */
public interface ILuckyCatToBAppLogConfig {

    String getDeviceId();

    String getInstallId();

    void setAbSDKVersion(String version);

    String getSsId();

    String addCommonParams(String url, boolean isJson);

    void putCommonParams(Map<String, String> params, boolean isJson);

    void onAppLogEvent(String event, JSONObject params);

    void onMonitorEvent(MonitorEvent monitorEvent);

    void onALogEvent(int level, String module, String tag, Throwable throwable);

    void setAppLogInfo(String key, String value);
}
