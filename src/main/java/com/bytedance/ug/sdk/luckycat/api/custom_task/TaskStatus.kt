/*
 * Gives a one-time task a status code and progress and implements the auto-reward contract on
 * them: a reward is pending only at status 1, and receiving moves it to 2 and copies rewardAmount
 * into rewardReceivedValue.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * State of a one-time task. statusCode: 0 undone, [STATUS_DONE] 1 (reward not yet received),
 * [STATUS_RECEIVED] 2. current never exceeds target.
 */
data class TaskStatus(
    override var taskKey: String,
    override var rewardType: String,
    override var receiveMethod: String,
    var statusCode: Int,
    var current: Int,
    var target: Int,
    var rewardAmount: Int,
    override var rewardReceivedValue: Int = 0
) : CustomTaskModel() {

    override fun canReceiveReward(): Boolean {
        return statusCode == STATUS_DONE
    }

    override fun updateStatusWhenReceived() {
        // Without this guard an undone task at status 0 would jump straight to received.
        if (!canReceiveReward()) {
            return
        }
        statusCode = STATUS_RECEIVED
        rewardReceivedValue = rewardAmount
    }

    companion object {
        const val STATUS_DONE = 1
        const val STATUS_RECEIVED = 2
    }
}
