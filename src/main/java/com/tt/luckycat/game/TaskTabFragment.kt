/*
 * Configures itself in the constructor with isTabClick and a bundle_url taken from the preload
 * URL, then keeps the page's visibility in tabState. onVisible and onInvisible act only when that
 * state really changes, so repeated calls from the host produce one onPageVisible or
 * onPageInvisible per change.
 */
package com.tt.luckycat.game

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import com.bytedance.ug.sdk.luckycat.api.view.ITaskTabFragment

/**
 * The task page as a host tab (LuckyCatSdk.createTaskTabFragment). It loads the task page with
 * the tab-click reason, and its page visibility follows the host's tab selection, not the
 * fragment lifecycle.
 */
class TaskTabFragment : LuckyCatBrowserFragment(), ITaskTabFragment {
    /**
     * The state starts hidden, so the first onVisible always reaches the page.
     */
    private var tabState = stateHidden

    init {
        isTabClick = true
        val args = Bundle()
        // The arguments are set in init, before the fragment is attached, so the browser base
        // class finds bundle_url however the host creates the tab.
        args.putString("bundle_url", LuckyCatToBConfigManager.getInstance().getPreloadUrl())
        arguments = args
    }

    /**
     * The host gets this same instance back to place into its own layout.
     */
    override fun getFragment(): Fragment {
        return this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A tab selected before the page existed tells the page now.
        if (tabState == stateVisible) {
            onPageVisible()
        }
    }

    override fun onVisible() {
        if (tabState == stateVisible) {
            return
        }
        tabState = stateVisible
        onPageVisible()
    }

    override fun onInvisible() {
        // An onInvisible without an earlier onVisible is ignored, so onPageInvisible never fires
        // for a page that was never shown.
        if (tabState != stateVisible) {
            return
        }
        tabState = stateHidden
        onPageInvisible()
    }
}
