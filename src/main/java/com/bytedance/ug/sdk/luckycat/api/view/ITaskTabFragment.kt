/*
 * The host places the returned fragment; visibility comes only from the host's onVisible and
 * onInvisible calls.
 */
package com.bytedance.ug.sdk.luckycat.api.view

import android.support.v4.app.Fragment

/**
 * The task page as a tab of the host. The host adds getFragment() to its layout and tells it when
 * its tab is selected (onVisible) or left (onInvisible).
 */
interface ITaskTabFragment {
    fun getFragment(): Fragment

    fun onVisible()

    fun onInvisible()
}
