package com.galrefen.sdk.android.error

/**
 * The errors the SDK hands its callers, already mapped from whatever failed underneath (see
 * GalrefenSdkErrorHandler).
 */
sealed class GalrefenSdkError(message: String? = null, cause: Throwable? = null) : Throwable(message, cause) {

    /** Anything not mapped to a more specific error; [debugInfo] describes the original failure. */
    class Generic(val debugInfo: String?, cause: Throwable? = null) : GalrefenSdkError(debugInfo, cause)

    /** The request could not be built from what the caller gave. */
    class InvalidRequest : GalrefenSdkError("Invalid request")

    /** The backend answered with an HTTP error status. */
    class InvalidStatusCode(val code: Int) : GalrefenSdkError("Invalid status code: $code")

    /** The auth manager gave no token. */
    class MissingAuthToken : GalrefenSdkError("Missing auth token")

    /** After a 401 the auth manager refreshed to the same, expired token. */
    class RefreshedTokenMatchesExpiredOne : GalrefenSdkError("Refreshed token matches the expired one")
}
