package com.bytedance.ug.sdk.luckycat.api.model

/**
 * A failed fetch of a page resource; reported through its toString.
 */
data class LuckyCatFetchError(val url: String?, val errorCode: Int, val errorMsg: String?)
