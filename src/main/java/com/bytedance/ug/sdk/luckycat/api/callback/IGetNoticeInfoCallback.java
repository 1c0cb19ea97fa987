/*
 * A failure gives an integer code and message instead of the data.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * Receives the notice info the server returns, as its "data" JSON.
 */
public interface IGetNoticeInfoCallback {

    void onSuccess(JSONObject data);

    void onFailed(int errorCode, String errorMsg);
}
