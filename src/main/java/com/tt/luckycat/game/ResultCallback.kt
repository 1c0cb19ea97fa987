package com.tt.luckycat.game

/**
 * 请求结果回调
 */
interface ResultCallback {
    /**
     * 请求到RequestInfo后的回调
     */
    fun onResult(result: RewardResult)

    /**
     * 调用失败的回调
     */
    fun onFail()
}
