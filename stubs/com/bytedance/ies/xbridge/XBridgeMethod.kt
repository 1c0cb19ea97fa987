// Stand-in for the outside JS-bridge library com.bytedance.ies.xbridge: a small working replacement
// with only the members this project calls.
package com.bytedance.ies.xbridge

import com.bytedance.ies.xbridge.model.context.XContextProviderFactory
import org.json.JSONObject

/**
 * A method the page can call by [name]. The caller hands it the page's JSON params and a
 * [Callback] that takes the answer.
 */
interface XBridgeMethod {

    val name: String

    /** Gives the method the holders (view listener, activity, ...) it may look up. */
    fun setProviderFactory(factory: XContextProviderFactory?)

    fun handle(params: JSONObject, callback: Callback)

    interface Callback {
        fun invoke(data: Map<String, Any>)
    }
}
