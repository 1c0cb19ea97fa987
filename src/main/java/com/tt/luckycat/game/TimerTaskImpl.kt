/*
 * Drives a per-second counter with a self-reposting Runnable on the main looper: start queues a
 * tick one second out, and each tick bumps the count, reports it and requeues itself. stop drops
 * the flag and the queued tick. The count survives a stop, so restarting after three ticks reports
 * 4 next.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.sdk.luckycat.api.callback.ITimerTaskCallback
import com.bytedance.ug.sdk.luckycat.api.task.ITimerTask

/**
 * Counts the seconds it runs on the main looper and tells [callback] each second.
 */
class TimerTaskImpl(private val callback: ITimerTaskCallback) : ITimerTask {

    private val handler = Handler(Looper.getMainLooper())
    private var elapsedSeconds = 0
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            elapsedSeconds++
            callback.onTick(elapsedSeconds)
            handler.postDelayed(this, 1000L)
        }
    }

    override fun start() {
        if (running) return
        running = true
        handler.postDelayed(tick, 1000L)
    }

    override fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }
}
