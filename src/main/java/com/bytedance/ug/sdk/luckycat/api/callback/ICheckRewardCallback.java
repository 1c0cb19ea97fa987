/*
 * Success carries a CheckRewardResult; failure carries only an integer code and a message.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.CheckRewardResult;

/**
 * Answer of a task-reward check: whether the reward can be taken and the schema that takes it.
 */
public interface ICheckRewardCallback {

    void onSuccess(CheckRewardResult result);

    void onFailed(int errorCode, String errorMsg);
}
