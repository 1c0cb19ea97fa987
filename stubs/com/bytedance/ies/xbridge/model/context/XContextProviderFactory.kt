// Stand-in for the outside JS-bridge library com.bytedance.ies.xbridge: a small working replacement
// with only the members this project calls.
package com.bytedance.ies.xbridge.model.context

import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * Holders the bridge methods look up by class. Each is held weakly, so a registered page or
 * activity is not kept alive by its bridge.
 */
class XContextProviderFactory {

    private val holders = ConcurrentHashMap<Class<*>, WeakReference<Any>>()

    fun <T : Any> registerWeakHolder(clazz: Class<T>, instance: T) {
        holders[clazz] = WeakReference(instance)
    }

    fun <T : Any> provideInstance(clazz: Class<T>): T? = holders[clazz]?.get()?.let { clazz.cast(it) }
}
