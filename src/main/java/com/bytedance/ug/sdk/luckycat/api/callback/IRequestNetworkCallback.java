/*
 * Success carries the response JSON; failure carries an error code and message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

public interface IRequestNetworkCallback {

    void onSuccess(JSONObject data);

    void onFailed(int errorCode, String errMsg);
}
