/*
 * Defines the callback for a red-packet popup request: success delivers a RedPopupModel, and
 * failure carries no detail.
 */
package com.tt.luckycat.game

interface RedPopupCallback {
    /**
     * 获取红包结果后回调给方法调用方
     */
    fun onSuccess(model: RedPopupModel)

    /**
     * 请求失败时回调给方法调用方
     */
    fun onFail()
}
