// Stand-in for the outside JS-bridge library com.bytedance.ies.xbridge: a small working replacement
// with only the members this project calls.
package com.bytedance.ies.xbridge.bridgeInterfaces

import com.bytedance.ies.xbridge.XBridgeMethod
import com.bytedance.ies.xbridge.model.context.XContextProviderFactory

/**
 * Base of the bridge methods: answers in the shape {"code":…,"data":{…},"message":…}, code 1 for a
 * success, and looks up the holders of its [XContextProviderFactory].
 */
abstract class XCoreBridgeMethod : XBridgeMethod {

    private var providerFactory: XContextProviderFactory? = null

    override fun setProviderFactory(factory: XContextProviderFactory?) {
        providerFactory = factory
    }

    /** The holder registered for [clazz], or null when none is (or it was collected). */
    fun <T : Any> provideContext(clazz: Class<T>): T? = providerFactory?.provideInstance(clazz)

    fun onSuccess(callback: XBridgeMethod.Callback, data: Map<String, Any>, msg: String) {
        callback.invoke(linkedMapOf("code" to 1, "data" to data, "message" to msg))
    }

    fun onFailure(callback: XBridgeMethod.Callback, code: Int, msg: String, data: Map<String, Any>) {
        callback.invoke(linkedMapOf("code" to code, "data" to data, "message" to msg))
    }
}
