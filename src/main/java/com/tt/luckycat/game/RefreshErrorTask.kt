/*
 * Runnable that reports a refresh exception to the refresher's callback as failure code 90003,
 * using the exception's string form.
 */
package com.tt.luckycat.game

internal class RefreshErrorTask(
    private val error: Exception,
    private val refresher: WxTokenRefresher
) : Runnable {

    override fun run() {
        refresher.callback?.onFailure(90003, "$error")
    }
}
