package com.telrorix.galrefen.rn.android.implementations.universal

import com.alletec.doris.sdk.playback.AuthManager
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.telrorix.galrefen.rn.android.generated.modules.RNGalrefenSDKOutput
import com.telrorix.galrefen.rn.android.generated.types.RNRequestInfoData
import com.telrorix.galrefen.rn.android.generated.types.RNTokenRequestData
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * The SDK's AuthManager for the current bridge: JS holds the tokens. Each request the SDK makes goes to JS as
 * an event with a new requestId, and waits until JS answers with that requestId through the matching send
 * method. Answers may come in any order; an answer for an unknown requestId, or through another kind's send
 * method, is dropped.
 */
internal class RNTokenHandOver(private val output: RNGalrefenSDKOutput) : AuthManager {

    private val lastRequestId = AtomicLong()
    private val authTokenRequests = ConcurrentHashMap<String, AuthManager.AuthTokenCallback>()
    private val refreshTokenRequests = ConcurrentHashMap<String, AuthManager.RefreshTokenCallback>()
    private val refreshedAuthTokenRequests = ConcurrentHashMap<String, AuthManager.AuthTokenCallback>()

    override fun getAuthToken(callback: AuthManager.AuthTokenCallback) {
        val requestId = newRequestId()
        authTokenRequests[requestId] = callback
        output.onGetAuthToken(RNRequestInfoData(requestId))
    }

    override fun getRefreshToken(callback: AuthManager.RefreshTokenCallback) {
        val requestId = newRequestId()
        refreshTokenRequests[requestId] = callback
        output.onGetRefreshToken(RNRequestInfoData(requestId))
    }

    override fun refreshAuthToken(expiredAuthToken: String, callback: AuthManager.AuthTokenCallback) {
        val requestId = newRequestId()
        refreshedAuthTokenRequests[requestId] = callback
        output.onRefreshAuthToken(RNTokenRequestData(requestId, expiredAuthToken))
    }

    /** The parsed payload may lack data or requestId (Gson ignores Kotlin nullability), hence the nullable reads. */
    fun onAuthToken(data: RNTokenRequestData?) {
        authTokenRequests.remove(data?.requestId.orEmpty())?.onResult(data?.token) ?: dropped("sendAuthToken", data)
    }

    fun onRefreshToken(data: RNTokenRequestData?) {
        refreshTokenRequests.remove(data?.requestId.orEmpty())?.onResult(data?.token) ?: dropped("sendRefreshToken", data)
    }

    fun onRefreshedAuthToken(data: RNTokenRequestData?) {
        refreshedAuthTokenRequests.remove(data?.requestId.orEmpty())?.onResult(data?.token)
            ?: dropped("sendRefreshedAuthToken", data)
    }

    private fun dropped(method: String, data: RNTokenRequestData?) {
        LogInstrumentation.w(TAG, "$method: no pending request ${data?.requestId}")
    }

    /** "1", "2", ... in the order of the requests. */
    private fun newRequestId() = lastRequestId.incrementAndGet().toString()

    private companion object {
        const val TAG = "RNTokenHandOver"
    }
}
