/*
 * Bridges the RNGalrefenSDK React Native module in both directions. JavaScript calls each
 * @ReactMethod with a JSON string shaped {"data": ...}, which is parsed into a JSONPayload and
 * handed to the lazily built RNGalrefenSDK implementation through RNGalrefenSDKInput. The
 * implementation reports back through the RNGalrefenSDKOutput callbacks, which turn their payload
 * into a WritableMap and emit it as a named event through RCTNativeAppEventEmitter.
 */
package com.telrorix.galrefen.rn.android.generated.modules

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.common.JSONPayload
import com.telrorix.galrefen.rn.android.generated.common.Mappable
import com.telrorix.galrefen.rn.android.generated.types.RNApiConfig
import com.telrorix.galrefen.rn.android.generated.types.RNRequestInfoData
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData
import com.telrorix.galrefen.rn.android.implementations.universal.RNGalrefenSDK
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.RCTNativeAppEventEmitter
import com.newrelic.agent.android.instrumentation.LogInstrumentation

@ReactModule(name = RNGalrefenSDKManager.NAME)
class RNGalrefenSDKManager(private val reactContext: ReactApplicationContext, private val serviceContainer: RNServiceContainer) : ReactContextBaseJavaModule(reactContext), RNGalrefenSDKOutput {

    companion object {
        /**
         * JavaScript looks the module up by this name, and both getName and the annotation use it.
         */
        const val NAME = "RNGalrefenSDK"
    }

    /**
     * Lazy so the implementation is built on first use and can hold this manager as its
     * RNGalrefenSDKOutput.
     */
    private val input: RNGalrefenSDKInput by lazy {
        RNGalrefenSDK(reactContext, serviceContainer, this)
    }

    /**
     * Called by the implementation; each callback emits an event whose name matches the property,
     * with the payload's fields as the event body.
     */
    override val onGetAuthToken = { data: RNRequestInfoData ->
        sendEvent("onGetAuthToken", data.toMap())
    }

    override val onGetRefreshToken = { data: RNRequestInfoData ->
        sendEvent("onGetRefreshToken", data.toMap())
    }

    override val onRefreshAuthToken = { data: RNTokenRequestData ->
        sendEvent("onRefreshAuthToken", data.toMap())
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun sendAuthToken(data: String) {
        // A string that fails to parse gives null, so the call is dropped after the error is
        // printed, and nothing is sent back to JavaScript.
        val dataParsed = Mappable.fromString<JSONPayload<RNTokenRequestData>>(data)
        if (dataParsed != null) {
            input.sendAuthToken(dataParsed.data)
        }
    }
    
    @ReactMethod
    fun sendRefreshToken(data: String) {
        val dataParsed = Mappable.fromString<JSONPayload<RNTokenRequestData>>(data)
        if (dataParsed != null) {
            input.sendRefreshToken(dataParsed.data)
        }
    }
    
    @ReactMethod
    fun sendRefreshedAuthToken(data: String) {
        val dataParsed = Mappable.fromString<JSONPayload<RNTokenRequestData>>(data)
        if (dataParsed != null) {
            input.sendRefreshedAuthToken(dataParsed.data)
        }
    }
    
    @ReactMethod
    fun setup(data: String) {
        // Same pattern as the token calls, with the payload's data read as RNApiConfig.
        val dataParsed = Mappable.fromString<JSONPayload<RNApiConfig>>(data)
        if (dataParsed != null) {
            input.setup(dataParsed.data)
        }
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
     * Sends eventName and data to JavaScript through the app event emitter module; data defaults
     * to null.
     */
    private fun sendEvent(eventName: String, data: Any? = null) {
        reactApplicationContext.getJSModule(RCTNativeAppEventEmitter::class.java).emit(eventName, data)
    }
}
