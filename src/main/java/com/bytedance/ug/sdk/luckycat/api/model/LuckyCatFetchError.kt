package com.bytedance.ug.sdk.luckycat.api.model

/**
 * A failed fetch of a page resource; reported through its toString.
 */
class LuckyCatFetchError
