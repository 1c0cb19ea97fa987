/*
 * This is not the account package's ILoginCallback of the same name: here success carries no data.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Outcome of a login the SDK asked the host for.
 */
public interface ILoginCallback {

    void loginSuccess();

    void loginFailed(int errCode, String errMsg);
}
