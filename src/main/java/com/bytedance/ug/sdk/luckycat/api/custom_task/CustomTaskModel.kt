/*
 * Lets auto-reward logic treat one-time and multi-time tasks alike: it asks a model whether a
 * reward is pending and marks it received afterwards, and isAutoReward follows receiveMethod.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * What CustomTaskManager's auto reward needs from a task, one-time ([TaskStatus]) or multi-time
 * ([TaskProgress]).
 */
abstract class CustomTaskModel {
    abstract var taskKey: String
    abstract var rewardType: String
    /** [RECEIVE_METHOD_AUTO] or "manual", as the server configures the task. */
    abstract var receiveMethod: String
    abstract var rewardReceivedValue: Int

    /** Auto-reward tasks are rewarded by the SDK itself as soon as a reward can be received. */
    val isAutoReward: Boolean
        get() = receiveMethod == RECEIVE_METHOD_AUTO

    abstract fun canReceiveReward(): Boolean

    /** Marks the local model as received after a granted auto reward. */
    abstract fun updateStatusWhenReceived()

    companion object {
        // Matched exactly, so "Auto" or " auto" counts as not auto.
        const val RECEIVE_METHOD_AUTO = "auto"
    }
}
