/*
 * Runs background work on a growing pool of named daemon threads and hands results back to the
 * main looper. Work passed to execute may run on any pool thread. runOnUiThread either runs the
 * task inline or queues it on mainHandler, which other code can also post to.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/**
 * The SDK's background pool and main-thread handoff. Requests run through [execute]; their answers
 * come back through [runOnUiThread].
 */
object ThreadUtils {
    private val threadCount = AtomicInteger()

    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "luckycat-worker-" + threadCount.incrementAndGet()).apply { isDaemon = true }
    }

    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun execute(task: Runnable) {
        executor.execute(task)
    }

    /** Runs [task] at once when already on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnUiThread(task: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            mainHandler.post(task)
        }
    }
}
