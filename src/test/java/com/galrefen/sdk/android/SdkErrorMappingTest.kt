/*
 * Feeds exceptions to GalrefenSdkErrorHandler.transform and checks the GalrefenSdkError it
 * returns. Retrofit HTTP failures keep their status code, each HttpServiceException reason shown
 * maps to a matching error type, and an IOException becomes Generic with its message in debugInfo.
 * An error that is already the SDK's type is returned as the same instance.
 */
package com.galrefen.sdk.android

import com.alletec.doris.sdk.playback.internal.HttpService.HttpServiceException
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.error.GalrefenSdkErrorHandler
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

/** What the caller is told when a call under the SDK fails. */
class SdkErrorMappingTest {

    /**
     * A Retrofit HttpException around an error Response with the given code and a small JSON body
     * with no media type.
     */
    private fun httpError(code: Int) = HttpException(Response.error<Any>(code, "{}".toResponseBody(null)))

    @Test
    fun httpStatusBecomesInvalidStatusCodeWithTheCode() {
        val error = GalrefenSdkErrorHandler.transform(httpError(403))
        // The cast fails the test if transform returns any other subtype.
        assertEquals(403, (error as GalrefenSdkError.InvalidStatusCode).code)
    }

    @Test
    fun authInterceptorFailuresKeepTheirReason() {
        assertTrue(GalrefenSdkErrorHandler.transform(HttpServiceException(HttpServiceException.Reason.missingAuthToken))
            is GalrefenSdkError.MissingAuthToken)
        assertTrue(GalrefenSdkErrorHandler.transform(
            HttpServiceException(HttpServiceException.Reason.refreshedTokenMatchesExpiredOne))
            is GalrefenSdkError.RefreshedTokenMatchesExpiredOne)
        assertTrue(GalrefenSdkErrorHandler.transform(HttpServiceException(HttpServiceException.Reason.invalidRequest))
            is GalrefenSdkError.InvalidRequest)
    }

    @Test
    fun anythingElseIsGenericWithWhatFailed_andSdkErrorsPassThrough() {
        val generic = GalrefenSdkErrorHandler.transform(IOException("socket closed")) as GalrefenSdkError.Generic
        // debugInfo must be non-null and contain the exception's message.
        assertTrue(generic.debugInfo!!.contains("socket closed"))

        val already = GalrefenSdkError.InvalidStatusCode(409)
        // assertSame: the very object passed in comes back, not a copy.
        assertSame(already, GalrefenSdkErrorHandler.transform(already))
    }
}
