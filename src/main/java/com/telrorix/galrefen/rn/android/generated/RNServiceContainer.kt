package com.telrorix.galrefen.rn.android.generated

import java.util.concurrent.ConcurrentHashMap

/**
 * One per package: the modules and views of the bridge find each other's implementations here by class.
 * A module implementation registers itself when it is built, so [resolve] gives null before that.
 */
class RNServiceContainer {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    fun <T : Any> resolve(type: Class<T>): T? = services[type]?.let { type.cast(it) }
}
