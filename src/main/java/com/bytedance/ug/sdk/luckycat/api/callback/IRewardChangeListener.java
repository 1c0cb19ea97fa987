/*
 * Receives gold and cash as two ints, just like IGetRewardOneTimeCallback.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

public interface IRewardChangeListener {

    void notifyRewardChange(int gold, int cash);
}
