/*
 * A daemon timer ticks on its own thread and posts each tick to a main-looper Handler, which then
 * calls every listener. The copy-on-write list lets addListener run while a pass is iterating. The
 * public timer field is both the sign that ticking has started and the owner's handle for stopping
 * it.
 */
package com.tt.luckycat.game

import android.os.Handler
import android.os.Looper
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Calls its listeners on the main thread every PERIOD_MS, so a page can re-check what is on screen
 * when nothing in its own lifecycle changes (another view covering it, a parent scrolling it away).
 * The timer starts with the first listener; whoever owns the observer cancels `timer` when done.
 */
class LayoutObserver {
    interface LayoutListener {
        fun onLayout()
    }

    private val listeners = CopyOnWriteArrayList<LayoutListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    var timer: Timer? = null

    fun addListener(listener: LayoutListener) {
        listeners.addIfAbsent(listener)
        // Only the first addListener creates the timer; later listeners join the schedule already
        // running, so one observer never runs two timers.
        if (timer == null) {
            // A daemon thread, so the timer does not keep the process alive.
            val t = Timer("LayoutObserver", true)
            t.schedule(object : TimerTask() {
                override fun run() {
                    // Listeners deal with views, so each pass moves from the timer thread to the
                    // main thread.
                    mainHandler.post {
                        for (l in listeners) {
                            l.onLayout()
                        }
                    }
                }
            }, PERIOD_MS, PERIOD_MS)
            timer = t
        }
    }

    companion object {
        private const val PERIOD_MS = 1000L
    }
}
