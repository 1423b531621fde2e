/*
 * Exercises the PalSdkService that its factory creates. start enables nonce generation, and
 * generateNonceForAdRequest returns an Observable whose single value is a URL-safe base64 nonce
 * carrying the request fields URL-encoded. settle collects the outcome by polling the main looper,
 * and the service is released after each test.
 */
package com.alletec.doris.common.ad.pal

import android.os.Looper
import android.util.Base64
import io.reactivex.rxjava3.core.Observable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PalSdkServiceTest {

    private val service = PalSdkService.Factory.createService(RuntimeEnvironment.getApplication())

    @After
    fun release() = service.release()

    private class Result(val values: List<String>, val errors: List<Throwable>)

    /**
     * Polls for up to five seconds because the value or error may arrive from another thread or a
     * looper message. It returns whatever was collected, possibly nothing, so a timeout shows up
     * as a failed single() in the caller.
     */
    private fun Observable<String>.settle(): Result {
        val values = mutableListOf<String>()
        val errors = mutableListOf<Throwable>()
        subscribe({ values += it }, { errors += it })
        val deadline = System.currentTimeMillis() + 5_000
        while (values.isEmpty() && errors.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return Result(values, errors)
    }

    /**
     * The repeated 7 and the zero height feed the checks in the first test. With the default limit
     * of 0, generation is expected to succeed.
     */
    private fun data(nonceLengthLimit: Int = 0) = PalSdkData.Builder()
        .setDescriptionUrl("https://video.example/vod/42")
        .setPlayerType("doris")
        .setPpid("user-1")
        .setSupportedApiFrameworks(intArrayOf(2, 7, 7))
        .setVideoPlayerWidth(1280)
        .setVideoPlayerHeight(0)
        .setNonceLengthLimit(nonceLengthLimit)
        .build()

    @Test
    fun startedServiceGeneratesANonceCarryingTheRequest() {
        service.start()
        val result = service.generateNonceForAdRequest(data()).settle()
        val decoded = String(Base64.decode(result.values.single(), Base64.URL_SAFE))
        assertTrue(decoded, decoded.contains("url=https%3A%2F%2Fvideo.example%2Fvod%2F42"))
        assertTrue(decoded, decoded.contains("ppid=user-1"))
        // Duplicated frameworks are sent once; a size with a zero side is not sent at all.
        assertTrue(decoded, decoded.contains("sdk_apis=2%2C7&"))
        assertTrue(decoded, !decoded.contains("vpw="))
    }

    @Test
    fun requestsFailBeforeStartAndPastTheLengthLimit() {
        val early = service.generateNonceForAdRequest(data()).settle()
        // javaClass is compared exactly, so before start the error must be IllegalStateException
        // itself, not a subclass.
        assertEquals(IllegalStateException::class.java, early.errors.single().javaClass)

        service.start()
        // A ten-character limit is expected to be shorter than any nonce for this data, so the
        // stream errors and emits no value.
        val tooLong = service.generateNonceForAdRequest(data(nonceLengthLimit = 10)).settle()
        assertEquals(1, tooLong.errors.size)
        assertTrue(tooLong.values.isEmpty())
    }
}
