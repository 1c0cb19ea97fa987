/*
 * Models a custom task's progress and its reward steps. It overrides the CustomTaskModel hooks for
 * whether a reward can be claimed and how the fields change after a claim.
 * updateStatusWhenReceived first checks canReceiveReward, then replaces the step list and recounts
 * from it.
 */
package com.bytedance.ug.sdk.luckycat.api.custom_task

/**
 * 自定义任务进度，用于存储 key、进度、奖励数量等字段
 */
data class TaskProgress(
    override var taskKey: String,
    override var rewardType: String,
    override var receiveMethod: String,
    val isTaskDone: Boolean, //是否完成
    val progressValue: Int, //完成值
    val progressNextValue: Int, //进度下限
    val progressTotalValue: Int, //进度上限 （任务要求完成的值

    val totalStepCount: Int, //存在配置的总血拼数量（不区分是否未领取 / 已领取）
    //根据下面几个字段，可以区分需要刷新的场景
    var rewardReceivedCount: Int, //存在配置中已领取数量  & 领取失败的数量
    var rewardUnreceivedCount: Int, // 存在配置 中可领取未领取的数量  &  领取失败的数量
    val stepUndoneCount: Int, // 存在配置中没完成的数量

    override var rewardReceivedValue: Int, //存在配置中 已领取的部分的 值总和

    var detailTaskSteps: List<TaskStep> //每次数据回来的小任务列表

): CustomTaskModel(){
    /**
     * 覆写 是否可领
     */
    override fun canReceiveReward(): Boolean {
        return rewardUnreceivedCount > 0
    }

    /**
     * 领取成功一次后，需要弥补那些字段 更新
     */
    override fun updateStatusWhenReceived() {
        //已领取的状态
        if (!canReceiveReward()) {
            // Leaves everything unchanged when rewardUnreceivedCount is zero or negative.
            return
        }
        // Each step with rewardStatus 1 is rebuilt with status 2, and every other step keeps its
        // status.
        detailTaskSteps = detailTaskSteps.map{ step ->
            TaskStep(step.desc, step.stepValue, step.rewardType, step.rewardAmount,
                if (step.rewardStatus == 1) 2 else step.rewardStatus)
        }
        // The counts are taken from the updated steps, so no step is left at status 1 and
        // rewardUnreceivedCount becomes 0.
        rewardReceivedCount = detailTaskSteps.filter { it.rewardStatus == 2 }.size
        rewardUnreceivedCount = detailTaskSteps.filter { it.rewardStatus == 1 }.size
        // For example, amounts 10 (already 2) and 5 (1 before the claim) sum to 15.
        rewardReceivedValue = detailTaskSteps.sumOf {
            if (it.rewardStatus == 2) it.rewardAmount else 0
        }
    }
}
