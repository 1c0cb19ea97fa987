package com.tt.luckycat.game

/**
 * Receives a screen ad's load failure, error code and message, show and close events.
 */
interface ScreenAdCallback {
    fun onLoadFailed()
    fun onError(code: Int, errorMessage: String)
    fun onAdShow()
    fun onAdClose()
}
