/*
 * Calls from JavaScript into the SDK implementation. Each method has a default that only logs a
 * warning, so an implementer overrides just the calls it handles, and any call it does not
 * override is logged and otherwise ignored.
 */
package com.telrorix.galrefen.rn.android.generated.modules

import com.telrorix.galrefen.rn.android.generated.types.RNApiConfig
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData
import com.newrelic.agent.android.instrumentation.LogInstrumentation

interface RNGalrefenSDKInput {
    fun sendAuthToken(data: RNTokenRequestData) {
        LogInstrumentation.w("RNGalrefenSDKInput", "sendAuthToken: not implemented")
    }
    fun sendRefreshToken(data: RNTokenRequestData) {
        LogInstrumentation.w("RNGalrefenSDKInput", "sendRefreshToken: not implemented")
    }
    fun sendRefreshedAuthToken(data: RNTokenRequestData) {
        LogInstrumentation.w("RNGalrefenSDKInput", "sendRefreshedAuthToken: not implemented")
    }
    fun setup(data: RNApiConfig) {
        LogInstrumentation.w("RNGalrefenSDKInput", "setup: not implemented")
    }
}
