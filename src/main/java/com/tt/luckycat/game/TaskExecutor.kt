/*
 * Forwards each Runnable unchanged to ThreadUtils.execute and adds no scheduling of its own.
 */
package com.tt.luckycat.game

/** The same background pool as [ThreadUtils], under the name some callers use. */
object TaskExecutor {
    @JvmStatic
    fun execute(task: Runnable) = ThreadUtils.execute(task)
}
