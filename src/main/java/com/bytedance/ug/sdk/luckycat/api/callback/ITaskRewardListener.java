/*
 * Has a single method taking a TaskReward, so a lambda can implement it.
 */
package com.bytedance.ug.sdk.luckycat.api.callback;

import com.bytedance.ug.sdk.luckycat.api.model.TaskReward;

public interface ITaskRewardListener {

    void onTaskReward(TaskReward taskReward);
}
