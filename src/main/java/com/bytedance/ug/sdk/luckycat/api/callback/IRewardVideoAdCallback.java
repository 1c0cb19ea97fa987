/*
 * Events arrive as ints through onAdEvent. The example host's Ad sends SHOW, COMPLETE and CLOSE in
 * that order before onSuccess, and never sends CLICK or SKIP.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import org.json.JSONObject;

/**
 * Outcome of a reward video the host's ad config plays.
 */
public interface IRewardVideoAdCallback {

    int EVENT_SHOW = 1;
    int EVENT_CLICK = 2;
    int EVENT_COMPLETE = 3;
    int EVENT_SKIP = 4;
    int EVENT_CLOSE = 5;

    /** The video was watched to the reward point and closed. */
    void onSuccess(JSONObject data);

    void onFailed(int errorCode, String errorMsg);

    /** One of the EVENT_ values, as the ad goes along. */
    void onAdEvent(int event);
}
