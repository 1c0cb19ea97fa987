/*
 * Lazily hands out one loader; the adRit argument does not choose it.
 */
package com.tt.luckycat.game

import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.impl.ad.OpenAdLoader

/**
 * Gives the loader for an ad rit. Every rit is a code id of the one ad SDK, so all share one
 * OpenAdLoader, made on first use; there is none (null) before the SDK has its app context.
 */
object AdLoaderProvider {
    private var openAdLoader: AdLoader? = null

    fun getLoader(adRit: String): AdLoader? {
        // Until the app context exists this returns null and tries again on each call; once made,
        // the loader is reused.
        if (openAdLoader == null && LuckyCatToBConfigManager.getInstance().getAppContext() != null) {
            openAdLoader = OpenAdLoader()
        }
        return openAdLoader
    }
}
