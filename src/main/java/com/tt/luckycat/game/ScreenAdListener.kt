/*
 * Stateless callback interface through which AdManager reports one screen ad's outcome to the page
 * that asked for it.
 */
package com.tt.luckycat.game

/**
 * What AdManager tells a page about its screen ad: shown (onSuccess, then onAdShow), not shown
 * (onFail with a code and message), and closed.
 */
interface ScreenAdListener {
    fun onSuccess()
    fun onFail(errCode: Int, errMsg: String)
    fun onAdShow()
    fun onAdClose()
}
