/*
 * Receives the parsed SigninModel, or an error code with a nullable message.
 */
package com.tt.luckycat.game

interface SigninModelCallback {
    fun onSuccess(model: SigninModel)
    fun onFail(code: Int, msg: String?)
}
