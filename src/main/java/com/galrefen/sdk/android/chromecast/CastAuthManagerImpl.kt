/*
 * Supplies the credentials a cast receiver logs in with. It asks the AuthManager for the auth
 * token, then, inside that callback, for the refresh token, and picks a path from the two. Without
 * a refresh token, the auth token is sent alone, or an error when it is missing too. With one, a
 * one-time pin is fetched from the playback service and sent along with both tokens.
 */
package com.galrefen.sdk.android.chromecast

import com.alletec.doris.chromecast.auth.CastAuthManager
import com.alletec.doris.chromecast.auth.CastOtp
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Logs the cast receiver in as the app's user: with a one-time pin fetched with the refresh
 * token, or, when there is no refresh token, with the auth token itself.
 */
class CastAuthManagerImpl(
    private val authManager: AuthManager,
    apiConfig: ApiConfig,
) : CastAuthManager {

    private val playbackService = PlaybackServiceImpl.getInstance(apiConfig, authManager)

    override fun getCastOtp(result: CastAuthManager.OtpResult) {
        authManager.getAuthToken { authToken ->
            authManager.getRefreshToken { refreshToken ->
                if (refreshToken.isNullOrEmpty()) {
                    if (authToken.isNullOrEmpty()) {
                        result.onError(IllegalStateException("No auth token to log the receiver in with"))
                    } else {
                        // The anchor, pin and refresh token stay null; only the auth token is
                        // passed on.
                        result.onResolved(CastOtp(null, null, authToken, null))
                    }
                } else {
                    // The OTP request runs on the IO scheduler, and its result or error is
                    // delivered to the callback on the main thread.
                    playbackService.fetchOtp(refreshToken)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            { otp -> result.onResolved(CastOtp(otp.anchor, otp.pin, authToken, refreshToken)) },
                            { error -> result.onError(error) },
                        )
                }
            }
        }
    }
}
