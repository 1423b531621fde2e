/*
 * Drives RNGalrefenSDK through the app's ScriptHost, which runs JSON step scripts against the
 * registered modules and prints each event sent to JS as a line. A setup call fills the SDK's
 * ApiConfig. Token requests from its authManager then go out as events with increasing requestIds.
 * Answers sent back through module calls resolve the callback whose requestId matches.
 */
package com.telrorix.galrefen.rn.android

import com.alletec.doris.sdk.playback.ApiConfig
import com.google.gson.JsonParser
import com.telrorix.app.AppPackage
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import com.telrorix.galrefen.rn.android.implementations.universal.RNGalrefenSDK
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** RNGalrefenSDK as the package hands it over: setup, then the SDK's token requests answered from JS. */
@RunWith(RobolectricTestRunner::class)
class RNGalrefenSDKTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val lines = mutableListOf<String>()
    /**
     * Receives every line the host prints, emitted events included; the assertions read its last
     * entries.
     */
    private val host = ScriptHost(app, File(".")) { lines += it }

    /**
     * Parses the script into a JSON array of steps, which host.run executes in order.
     */
    private fun run(script: String) = host.run(JsonParser.parseString(script).asJsonArray)

    /**
     * Looks up the instance the app's package registered, so the test inspects the same object the
     * scripted calls reached; !! fails the test if none is registered.
     */
    private fun sdk() = (app.appPackage as AppPackage).serviceContainer.resolve(RNGalrefenSDK::class.java)!!

    @Test
    fun setupGivesTheSdkItsApiConfigAndTokensComeFromJs() {
        // The argument is a JSON payload string with the settings under "data", the form JS sends.
        run("""[{"call": "RNGalrefenSDK.setup", "args": ["{\"data\": {\"apiKey\": \"k\", \"baseUrl\": \"http://127.0.0.1:1/\", \"environment\": 2, \"realm\": \"r\"}}"]}]""")
        val config = sdk().apiConfig!!
        assertEquals(listOf("r", "http://127.0.0.1:1", ApiConfig.Env.DEVELOPMENT, "k"), listOf(config.realm, config.baseUrl, config.env, config.apiKey))

        val tokens = mutableListOf<String?>()
        // The two requests emit events with requestIds "1" and "2"; the refresh event also carries
        // the old token.
        sdk().authManager.getAuthToken { tokens += "auth $it" }
        sdk().authManager.refreshAuthToken("old") { tokens += "refreshed $it" }
        assertEquals(
            listOf("""event RCTNativeAppEventEmitter.emit ["onGetAuthToken",{"requestId":"1"}]""",
                """event RCTNativeAppEventEmitter.emit ["onRefreshAuthToken",{"requestId":"2","token":"old"}]"""),
            lines.takeLast(2),
        )

        // The answers arrive in reverse order, with an unparseable payload between them; the
        // expected list shows each answer reaching only its own callback, and the bad payload
        // being dropped without disturbing the call after it.
        run("""[{"call": "RNGalrefenSDK.sendRefreshedAuthToken", "args": ["{\"data\": {\"requestId\": \"2\", \"token\": \"new\"}}"]},
                {"call": "RNGalrefenSDK.sendAuthToken", "args": ["not json"]},
                {"call": "RNGalrefenSDK.sendAuthToken", "args": ["{\"data\": {\"requestId\": \"1\", \"token\": \"A\"}}"]}]""")
        assertEquals(listOf("refreshed new", "auth A"), tokens)
    }
}
