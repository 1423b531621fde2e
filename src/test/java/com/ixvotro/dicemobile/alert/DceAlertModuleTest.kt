/*
 * Robolectric tests for DceAlertModule. Two of them run JSON steps through ScriptHost: a call to
 * DceAlertManager.alert, then a dialog action. They read the last line the host reports, which is
 * the promise's outcome. The third calls the module directly on a context with no activity and
 * expects a rejection.
 */
package com.ixvotro.dicemobile.alert

import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import com.telrorix.app.host.HostPromise
import com.telrorix.app.host.HostReactContext
import com.telrorix.app.host.Json
import com.telrorix.app.host.ScriptHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DceAlertModuleTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val lines = mutableListOf<String>()

    /**
     * A new ScriptHost runs the array's steps in turn; every line it reports is appended to lines.
     */
    private fun run(script: String) =
        ScriptHost(app, File(".")) { lines += it }.run(JsonParser.parseString(script).asJsonArray)

    @Test
    fun buttonResolvesWithWhichButtonWasPressed() {
        run("""[{"call": "DceAlertManager.alert", "args": [{"title": "T", "buttonNegative": "No", "buttonPositive": "Yes"}]},
                {"dialog": "negative"}]""")
        // The resolved payload names the button pressed: "negative" for buttonNegative.
        assertEquals("""promise DceAlertManager.alert resolve {"which":"negative","action":"buttonClicked"}""", lines.last())
    }

    @Test
    fun cancelResolvesDismissed() {
        // With cancelable true the dialog can be cancelled, which resolves with action "dismissed"
        // and no "which".
        run("""[{"call": "DceAlertManager.alert", "args": [{"message": "M", "cancelable": true}]}, {"dialog": "cancel"}]""")
        assertEquals("""promise DceAlertManager.alert resolve {"action":"dismissed"}""", lines.last())
    }

    @Test
    fun rejectsWithoutActivity() {
        // The module comes from the app's own package, so it is the one the app registers; single
        // fails unless exactly one is found.
        val context = HostReactContext(app) { lines += it }
        val module = app.appPackage.createNativeModules(context).filterIsInstance<DceAlertModule>().single()
        module.alert(Json.toReadable(JsonParser.parseString("""{"title": "T"}""")) as com.facebook.react.bridge.ReadableMap,
            HostPromise("alert") { lines += it })
        // Exactly one line: the rejection, whose payload starts with code E_NO_ACTIVITY.
        assertEquals(1, lines.size)
        assert(lines.single().startsWith("promise alert reject {\"code\":\"E_NO_ACTIVITY\"")) { lines.single() }
    }
}
