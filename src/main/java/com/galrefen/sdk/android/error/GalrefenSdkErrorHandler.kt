/*
 * Turns any Throwable into a GalrefenSdkError, so callers handle only that sealed type.
 */
package com.galrefen.sdk.android.error

import com.alletec.doris.sdk.playback.internal.HttpService.HttpServiceException
import retrofit2.HttpException

/**
 * Maps what failed underneath (HTTP status, the auth interceptor's failures, anything else) to
 * the GalrefenSdkError the caller is given.
 */
object GalrefenSdkErrorHandler {

    /**
     * A GalrefenSdkError passes through unchanged, so transforming twice returns the same object.
     * A Retrofit HTTP 404 becomes InvalidStatusCode(404).
     */
    fun transform(throwable: Throwable): GalrefenSdkError = when (throwable) {
        is GalrefenSdkError -> throwable
        is HttpException -> GalrefenSdkError.InvalidStatusCode(throwable.code())
        is HttpServiceException -> when (throwable.reason) {
            HttpServiceException.Reason.missingAuthToken -> GalrefenSdkError.MissingAuthToken()
            HttpServiceException.Reason.refreshedTokenMatchesExpiredOne -> GalrefenSdkError.RefreshedTokenMatchesExpiredOne()
            HttpServiceException.Reason.invalidRequest -> GalrefenSdkError.InvalidRequest()
            // A HttpServiceException without a reason falls back to Generic, like any other
            // throwable, with its toString as debugInfo.
            null -> GalrefenSdkError.Generic(throwable.toString(), throwable)
        }
        else -> GalrefenSdkError.Generic(throwable.toString(), throwable)
    }
}
