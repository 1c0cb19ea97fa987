/*
 * Balances are plain ints; ExampleRun turns a failure into -1, -1.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Receives the user's current gold and cash balances.
 */
public interface IGetRewardOneTimeCallback {

    void onSuccess(int gold, int cash);

    void onFailed(int errorCode, String errorMsg);
}
