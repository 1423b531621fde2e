/*
 * Exposes the RNShareplay module to React Native. JavaScript calls startListeningForGroupSessions,
 * which is passed to the lazily built RNShareplay implementation. That implementation reports each
 * new session through the onNewSession callback, which emits it to JavaScript as an onNewSession
 * event.
 */
package com.telrorix.galrefen.rn.android.generated.modules

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.types.RNNewSessionData
import com.telrorix.galrefen.rn.android.implementations.mobile.RNShareplay
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@ReactModule(name = RNShareplayManager.NAME)
class RNShareplayManager(private val reactContext: ReactApplicationContext, private val serviceContainer: RNServiceContainer) : ReactContextBaseJavaModule(reactContext), RNShareplayOutput {

    companion object {
        const val NAME = "RNShareplay"
    }

    /**
     * Built on first use so the implementation can receive this manager as its RNShareplayOutput.
     */
    private val input: RNShareplayInput by lazy {
        RNShareplay(reactContext, serviceContainer, this)
    }

    /**
     * The session data is converted to a WritableMap before it is emitted.
     */
    override val onNewSession = { data: RNNewSessionData ->
        sendEvent("onNewSession", data.toMap())
    }
    
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun startListeningForGroupSessions() {
        // Called with no arguments, so nothing is parsed before the call reaches the
        // implementation.
        input.startListeningForGroupSessions()
    }
    
    @ReactMethod
    fun addListener(eventName: String) {
        // Keep: Required for RN built in Event Emitter Calls.
        LogInstrumentation.i(NAME, "addListener: $eventName")
    }

    @ReactMethod
    fun removeListeners(count: Int) {
        // Keep: Required for RN built in Event Emitter Calls.
        LogInstrumentation.i(NAME, "removeListeners: $count")
    }

    /**
     * Data defaults to null for events sent without a body.
     */
    private fun sendEvent(eventName: String, data: Any? = null) {
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(eventName, data)
    }
}
