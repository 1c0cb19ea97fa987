package com.bytedance.ug.sdk.luckycat.impl.wxauth

/**
 * A WeChat OAuth token. errorCode 0 with an empty errorMsg marks a token that was granted.
 */
class WXTokenData(
    val errorCode: Int,
    val errorMsg: String,
    val accessToken: String,
    val expiresIn: Int?,
    val refreshToken: String,
    val openId: String,
    val scope: String?
)
