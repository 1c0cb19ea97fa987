/*
 * A failure gives an error code and message instead of the rit id.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

/**
 * Receives the ad rit id of a task.
 */
public interface ITaskInfoCallback {

    void onSuccess(String ritId);

    void onFailed(int errorCode, String errorMsg);
}
