package com.bytedance.ug.sdk.luckycat.api.task

/**
 * A running clock the host starts and stops (for example while the user reads); see
 * LuckyCatSdk.createTimerTask.
 */
interface ITimerTask {
    /** Starts or resumes counting; no-op while running. */
    fun start()

    /** Pauses counting; the elapsed time is kept for the next start. */
    fun stop()
}
