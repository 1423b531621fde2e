/*
 * Answers login-detail requests that a Cast receiver sends on a custom auth namespace.
 * startListening registers this object as the message callback on a session, and onMessageReceived
 * parses each JSON message. A login-details request asks CastAuthManager for credentials, and that
 * asynchronous result is sent back on the same namespace through the stored castSession. Login
 * errors reported by the receiver, parse failures and credential failures all go to ErrorListener.
 * Replies go to whichever session was stored last, and nothing is sent while it is null.
 */
package com.alletec.doris.chromecast.auth.messenger.handler

import com.alletec.doris.chromecast.auth.CastAuthManager
import com.alletec.doris.chromecast.auth.CastOtp
import com.alletec.doris.chromecast.auth.messenger.handler.base.CastMessageListener
import com.alletec.doris.chromecast.auth.messenger.model.GetLoginDetailsMessage
import com.alletec.doris.chromecast.auth.messenger.model.MessageType
import com.alletec.doris.chromecast.auth.messenger.model.OtpDetails
import com.alletec.doris.chromecast.auth.messenger.model.OtpMessage
import com.alletec.doris.chromecast.auth.messenger.model.TokenDetails
import com.alletec.doris.chromecast.auth.messenger.model.TokenMessage
import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.CastDevice
import com.google.android.gms.cast.framework.CastSession
import com.google.gson.Gson
import com.newrelic.agent.android.instrumentation.LogInstrumentation

class CastAuthMessageHandler(
    private val castAuthManager: CastAuthManager,
    private val errorListener: ErrorListener
) : CastMessageListener, Cast.MessageReceivedCallback {

    companion object {
        const val TAG = "CastAuthMessageHandler"

        const val AUTH_NAMESPACE = "urn:x-cast:dice-auth"
    }

    private var castSession: CastSession? = null
    private val gson = Gson()

    /**
     * Callbacks are first removed from both the old and the new session, so only the new one keeps
     * this handler on the namespace. Errors are logged, not thrown.
     */
    override fun startListening(castSession: CastSession?) {
        stopListening(castSession)
        try {
            this.castSession = castSession

            this.castSession?.setMessageReceivedCallbacks(AUTH_NAMESPACE, this)
        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "Start auth listener error.", e)
        }
    }

    /**
     * The stored and passed sessions can differ, so both are cleared. The stored field stays set,
     * so a pending reply still goes to it.
     */
    override fun stopListening(castSession: CastSession?) {
        try {
            this.castSession?.removeMessageReceivedCallbacks(AUTH_NAMESPACE)
            castSession?.removeMessageReceivedCallbacks(AUTH_NAMESPACE)
        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "Stop auth listener error.", e)
        }
    }

    /**
     * Messages on any other namespace are dropped.
     */
    override fun onMessageReceived(device: CastDevice, namespace: String, message: String) {
        if (namespace != AUTH_NAMESPACE) {
            return
        }
        LogInstrumentation.d(TAG, "Message received: $message")

        handleGetLoginDetails(message)
    }

    private fun handleGetLoginDetails(message: String) {
        try {
            // Malformed JSON makes Gson throw, and the catch below passes that to errorListener.
            val request = gson.fromJson(message, GetLoginDetailsMessage::class.java)

            if (request.type == MessageType.GET_LOGIN_DETAILS) {
                // The callback can fire later, so the reply uses whatever castSession holds at
                // that time.
                castAuthManager.getCastOtp(object : CastAuthManager.OtpResult {
                    override fun onResolved(castOtp: CastOtp) {
                        sendLoginDetails(request, castOtp)
                    }

                    override fun onError(throwable: Throwable) {
                        errorListener.onError(throwable)
                    }
                })
            } else if (request.type == MessageType.LOGIN_ERROR) {
                // The receiver's reason becomes the exception message. Any other message type is
                // ignored.
                errorListener.onError(Exception(request.reason))
            }
        } catch (e: Exception) {
            errorListener.onError(e)
        }
    }

    private fun sendLoginDetails(request: GetLoginDetailsMessage, castOtp: CastOtp) {
        // The OTP form is used only when anchor and pin are both non-null. For example, an anchor
        // with a null pin falls through to the token form, even if the tokens are null too.
        if (castOtp.anchor != null && castOtp.pin != null) {
            val loginDetails = OtpDetails(
                anchor = castOtp.anchor,
                pin = castOtp.pin
            )

            // The request's exid and request ids are echoed back so the receiver can match this
            // reply to its request.
            val loginMessage = OtpMessage(
                details = loginDetails,
                accountExternalIdentifier = request.exid,
                requestId = request.requestId,
                requestIdentifier = request.requestIdentifier,
                type = MessageType.LOGIN_DETAILS
            )

            castSession?.sendMessage(AUTH_NAMESPACE, gson.toJson(loginMessage))
        } else {
            val loginDetails = TokenDetails(
                authToken = castOtp.authToken,
                refreshToken = castOtp.refreshToken
            )

            val loginMessage = TokenMessage(
                details = loginDetails,
                accountExternalIdentifier = request.exid,
                requestId = request.requestId,
                requestIdentifier = request.requestIdentifier,
                type = MessageType.LOGIN_DETAILS
            )

            castSession?.sendMessage(AUTH_NAMESPACE, gson.toJson(loginMessage))
        }
    }

    interface ErrorListener {
        fun onError(throwable: Throwable)
    }
}
