package com.telrorix.app.host

import android.content.Context
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlags
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsLocalAccessor
import java.lang.reflect.Proxy

/**
 * React Native's part: the context modules and views are created with. What they send to JavaScript through
 * a JS module (device events, view events) goes to [sink] instead of a JS engine.
 */
class HostReactContext(context: Context, private val sink: (String) -> Unit) : BridgeReactContext(context) {

    val modules = mutableListOf<NativeModule>()

    init {
        // React Native reads its feature flags (e.g. in ReactViewManager's constructor) through JNI; on the JVM
        // host they come from the flags' Kotlin defaults instead.
        ReactNativeFeatureFlags::class.java
            .getMethod("setAccessorProvider\$ReactAndroid_release", Function0::class.java)
            .invoke(ReactNativeFeatureFlags, { ReactNativeFeatureFlagsLocalAccessor() })
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T =
        Proxy.newProxyInstance(jsInterface.classLoader, arrayOf(jsInterface)) { proxy, method, args ->
            when (method.name) {
                "toString" -> jsInterface.simpleName
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.get(0)
                else -> {
                    sink("event ${jsInterface.simpleName}.${method.name} ${Json.write(args?.toList() ?: emptyList<Any?>())}")
                    null
                }
            }
        } as T

    override fun hasActiveReactInstance(): Boolean = true

    override fun hasActiveCatalystInstance(): Boolean = true

    override fun <T : NativeModule> hasNativeModule(nativeModuleInterface: Class<T>): Boolean =
        modules.any { nativeModuleInterface.isInstance(it) }

    override fun <T : NativeModule> getNativeModule(nativeModuleInterface: Class<T>): T? =
        modules.firstOrNull { nativeModuleInterface.isInstance(it) }?.let { nativeModuleInterface.cast(it) }

    override fun getNativeModule(moduleName: String): NativeModule? = modules.firstOrNull { it.name == moduleName }

    override fun getNativeModules(): Collection<NativeModule> = modules
}
