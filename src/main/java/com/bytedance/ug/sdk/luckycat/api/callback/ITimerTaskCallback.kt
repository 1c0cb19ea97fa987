/*
 * Kotlin interface with a single tick method that receives the elapsed seconds.
 */
package com.bytedance.ug.sdk.luckycat.api.callback

interface ITimerTaskCallback {
    /** Called on the main thread each second the timer runs, with the seconds counted so far. */
    fun onTick(elapsedSeconds: Int)
}
