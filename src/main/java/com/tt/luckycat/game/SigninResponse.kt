package com.tt.luckycat.game

/**
 * A sign-in as the server answered it.
 */
data class SigninResponse(val model: SigninModel)
