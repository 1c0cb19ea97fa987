/*
 * Reports a cpm integer with extra JSON, or an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

public interface ICpmCallback {

    void onCpmGet(int cpm, JSONObject extraData);

    void onError(int errorCode, String errorMsg);
}
