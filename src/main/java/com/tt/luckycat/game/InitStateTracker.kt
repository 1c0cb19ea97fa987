/*
 * Keeps the setup state and the start of its current run in volatile fields, so every thread reads
 * the latest values; only setState changes them.
 */
package com.tt.luckycat.game

/**
 * Where the SDK's setup stands: [STATE_RUNNING] from the start of init until onDeviceIdUpdate
 * completes it, then [STATE_IDLE] ([currentState]). [startTime] is when the current run began.
 */
object InitStateTracker {
    const val STATE_IDLE = 0
    const val STATE_RUNNING = 1

    @Volatile
    @JvmStatic
    var currentState: Int = STATE_IDLE
        private set

    @Volatile
    @JvmStatic
    var startTime: Long = 0L
        private set

    @JvmStatic
    fun setState(newState: Int) {
        // Only a move into RUNNING from another state stamps the time, so setting RUNNING twice
        // keeps the first stamp and the duration covers the whole run.
        if (newState == STATE_RUNNING && currentState != STATE_RUNNING) startTime = System.currentTimeMillis()
        currentState = newState
        Logger.d("pangrowth-luckycat", "init state $newState")
    }
}
