/*
 * The callback of ILuckyCatToBAuthConfig.authWechat. The example host passes its parsed token
 * response to onSuccess, and any exception to onFailed with code -1.
 */
package com.bytedance.ug.product.luckycat.callback;

import org.json.JSONObject;

/**
 * Result of the host's WeChat authorisation: the token JSON (access_token, open_id,
 * refresh_token, expires_in, scope) or an error.
 */
public interface ILuckyCatToBAuthCallback {

    void onSuccess(JSONObject result);

    void onFailed(int errorCode, String errorMsg);
}
