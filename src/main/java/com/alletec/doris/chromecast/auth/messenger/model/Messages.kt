/*
 * Shapes of the messages on the auth channel, turned to and from JSON by Gson: the receiver's
 * request or login-error report, and two reply shapes that carry either a pin or the tokens under
 * details.
 */
package com.alletec.doris.chromecast.auth.messenger.model

import com.google.gson.annotations.SerializedName

/**
 * The SerializedName values fix each constant's JSON text, so renaming a constant leaves the wire
 * format unchanged.
 */
enum class MessageType {
    @SerializedName("GET_LOGIN_DETAILS") GET_LOGIN_DETAILS,
    @SerializedName("LOGIN_ERROR") LOGIN_ERROR,
    @SerializedName("LOGIN_DETAILS") LOGIN_DETAILS
}

/** The receiver's request (or its report of a failed login). */
data class GetLoginDetailsMessage(
    val type: MessageType?,
    val reason: String?,
    val exid: String?,
    val requestId: String?,
    val requestIdentifier: String?
)

data class OtpDetails(val anchor: String, val pin: String)

data class TokenDetails(val authToken: String?, val refreshToken: String?)

data class OtpMessage(
    val details: OtpDetails,
    val accountExternalIdentifier: String?,
    val requestId: String?,
    val requestIdentifier: String?,
    val type: MessageType
)

data class TokenMessage(
    val details: TokenDetails,
    val accountExternalIdentifier: String?,
    val requestId: String?,
    val requestIdentifier: String?,
    val type: MessageType
)
