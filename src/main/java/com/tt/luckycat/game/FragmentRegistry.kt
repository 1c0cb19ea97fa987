/*
 * Keeps a process-wide list of browser fragments that they join and leave themselves; the
 * copy-on-write list lets any thread read it while another changes it.
 */
package com.tt.luckycat.game

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The browser fragments alive in the process, from their onCreate to their onDestroy.
 */
object FragmentRegistry {
    private val fragments = CopyOnWriteArrayList<LuckyCatBrowserFragment>()

    fun register(fragment: LuckyCatBrowserFragment) {
        // addIfAbsent keeps each fragment in the list at most once, so registering it again adds
        // no duplicate.
        fragments.addIfAbsent(fragment)
    }

    /** Safe to call more than once for the same fragment. */
    fun unregister(fragment: LuckyCatBrowserFragment) {
        fragments.remove(fragment)
    }
}
