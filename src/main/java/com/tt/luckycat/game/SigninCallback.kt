/*
 * Reports a sign-in outcome: the response with its reward, or an error code and message.
 */
package com.tt.luckycat.game

interface SigninCallback {
    fun onSuccess(response: SigninResponse, result: RewardResult)
    fun onFail(code: Int, msg: String)
}
