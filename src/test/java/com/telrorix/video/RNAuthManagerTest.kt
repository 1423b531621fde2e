/*
 * Each test seeds storage with tokens and the backend's base URL, then calls refreshAuthToken
 * through a helper that pumps the main looper. It checks both the answered token and what remains
 * stored. A valid refresh token brings a new access token, which is saved while the refresh token
 * stays. An unknown refresh token answers null and clears both tokens, and having no stored tokens
 * answers null.
 */
package com.telrorix.video

import android.os.Looper
import backend.BackendServer
import com.facebook.react.uimanager.ThemedReactContext
import com.telrorix.app.host.HostReactContext
import com.telrorix.video.beacon.Storage
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.file.Files

/** The older bridge's token refresh: tokens and settings from AsyncStorage, refreshed at the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class RNAuthManagerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val context = ThemedReactContext(HostReactContext(app) {}, app)
    private val storage = Storage(context)
    /**
     * JUnit builds a new instance per test, so each test starts its own backend on a free port
     * with an empty catalogue and stops it afterwards.
     */
    private val backend = BackendServer.start(0, Files.createTempFile("catalogue", ".json").also { Files.writeString(it, "{}") })

    @After
    fun stop() = backend.stop()

    /**
     * runBlocking waits until storage has finished, so the next step reads what was written.
     */
    private fun store(vararg values: Pair<String, String>) = runBlocking { storage.storeData(mapOf(*values)) }

    private fun stored(key: String) = runBlocking { storage.getSavedData(listOf(key))[key] }

    /** Runs the main looper (where the manager's callbacks land) until the callback has answered. */
    private fun refresh(expired: String): String? {
        var answered = false
        var token: String? = null
        RNAuthManager(context).refreshAuthToken(expired) { token = it; answered = true }
        // The ten-second limit makes a callback that never comes fail the assertion instead of
        // hanging. The sleep gives the request on other threads time to post back.
        val deadline = System.currentTimeMillis() + 10_000
        while (!answered && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("callback answered", answered)
        return token
    }

    @Test
    fun refreshGetsANewTokenFromTheBackendAndStoresIt() {
        val tokens = backend.issueTokens("user-1")
        val access = tokens.get("authorisationToken").asString
        store("authToken" to access, "refresh" to tokens.get("refreshToken").asString, "baseUrl" to backend.baseUrl(), "realm" to "r")

        val fresh = refresh(access)

        assertNotNull(fresh)
        assertNotEquals(access, fresh)
        assertEquals(fresh, stored("authToken"))
        // The refresh token is left as it was; only the access token is replaced.
        assertEquals(tokens.get("refreshToken").asString, stored("refresh"))
    }

    @Test
    fun rejectedRefreshTokenAnswersNullAndForgetsTheTokens() {
        // The backend never issued unknown, so it refuses the refresh.
        store("authToken" to "old", "refresh" to "unknown", "baseUrl" to backend.baseUrl())

        assertNull(refresh("old"))
        assertNull(stored("authToken"))
        assertNull(stored("refresh"))
    }

    @Test
    fun withoutStoredTokensNoRefreshIsTried() {
        store("baseUrl" to backend.baseUrl())

        assertNull(refresh("old"))
    }
}
