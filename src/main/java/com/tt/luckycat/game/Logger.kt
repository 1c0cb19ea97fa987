/*
 * Every public method picks a level and forwards to write. write drops debug lines unless
 * debugEnabled is set, puts in the default tag, adds any stack trace and passes the line to
 * android.util.Log.
 */
package com.tt.luckycat.game

import android.util.Log

/**
 * The SDK's log. Debug lines (d/debug/log) are written only while the SDK runs in debug mode
 * (the host config's isDebug, applied by SdkInitializer); info and error lines always are.
 * Callers use several names for the same level; each is one line over [write].
 */
object Logger {
    private const val DEFAULT_TAG = "luckycat"

    /**
     * Volatile, so a change made on one thread applies at once to lines logged on any other.
     */
    @Volatile
    @JvmStatic
    var debugEnabled: Boolean = false

    @JvmStatic fun d(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)
    @JvmStatic fun d(tag: String?, msg: String?, t: Throwable?) = write(Log.DEBUG, tag, msg, t)
    @JvmStatic fun debug(msg: String?) = write(Log.DEBUG, null, msg, null)
    @JvmStatic fun debug(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)
    @JvmStatic fun log(msg: String?) = write(Log.DEBUG, null, msg, null)
    @JvmStatic fun log(tag: String?, msg: String?) = write(Log.DEBUG, tag, msg, null)
    @JvmStatic fun i(tag: String?, msg: String?) = write(Log.INFO, tag, msg, null)
    @JvmStatic fun info(tag: String?, msg: String?) = write(Log.INFO, tag, msg, null)
    @JvmStatic fun e(tag: String?, msg: String?) = write(Log.ERROR, tag, msg, null)
    @JvmStatic fun e(tag: String?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t)
    @JvmStatic fun error(tag: String?, msg: String?) = write(Log.ERROR, tag, msg, null)
    @JvmStatic fun error(tag: String?, msg: String?, t: Throwable?) = write(Log.ERROR, tag, msg, t)
    @JvmStatic fun logException(tag: String?, msg: String?, t: Throwable) = write(Log.ERROR, tag, msg, t)

    private fun write(level: Int, tag: String?, msg: String?, t: Throwable?) {
        // Log.DEBUG is below Log.INFO, so among the levels used here only debug lines are silenced
        // by the switch.
        if (level < Log.INFO && !debugEnabled) return
        // A null or empty tag becomes DEFAULT_TAG; e.g. debug(null, "x") logs "x" under
        // "luckycat".
        val realTag = if (tag.isNullOrEmpty()) DEFAULT_TAG else tag
        val text = msg ?: ""
        // With a throwable, its stack trace follows the message on the next lines, all in one log
        // call.
        val line = if (t != null) text + "\n" + Log.getStackTraceString(t) else text
        // println takes the level as a number, which lets one method serve every level.
        Log.println(level, realTag, line)
    }
}
