package com.alletec.doris.chromecast.auth

/** Gives the cast receiver a way to log in: a one-time pin, or the tokens. */
interface CastAuthManager {
    interface OtpResult {
        fun onResolved(castOtp: CastOtp)
        fun onError(throwable: Throwable)
    }

    fun getCastOtp(result: OtpResult)
}

/** A pin the receiver redeems (anchor + pin) or, when there is none, the tokens themselves. */
data class CastOtp(
    val anchor: String?,
    val pin: String?,
    val authToken: String?,
    val refreshToken: String?
)
