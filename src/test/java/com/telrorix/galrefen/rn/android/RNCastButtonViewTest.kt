/*
 * Runs JSON scripts through one ScriptHost that creates React views by manager name, taps them and
 * calls native modules, then checks the last line the host reports. It covers RNCastButtonView's
 * tap event and config prop, the older bridge's RNCastDevice view and module, and RNShareplay's
 * listening call. The second view created, "b", has tag 2 in every case. The media router
 * singleton is cleared after each test.
 */
package com.telrorix.galrefen.rn.android

import com.google.gson.JsonParser
import com.telrorix.app.MainApplication
import com.telrorix.app.host.ScriptHost
import com.telrorix.galrefen.rn.android.implementations.mobile.RNCastButtonView
import com.telrorix.galrefen.rn.android.implementations.universal.utils.findViewByClassName
import android.view.View
import android.view.ViewGroup
import androidx.mediarouter.media.MediaRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RNCastButtonViewTest {

    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val lines = mutableListOf<String>()
    /**
     * One host per test instance, so views created in one run call remain for the next.
     */
    private val host = ScriptHost(app, File(".")) { lines += it }

    /** androidx's media router is a static singleton bound to the framework router, which Robolectric resets per test. */
    @After
    fun forgetMediaRouter() {
        // Nulls the static sGlobal field by reflection, so the next test builds a new router.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
    }

    private fun run(script: String) = host.run(JsonParser.parseString(script).asJsonArray)

    /**
     * Finds a view in the activity's window whose class name is RNCastButtonView; where only one
     * is created, it is that one.
     */
    private fun castButton() = host.activity.window.decorView.findViewByClassName("RNCastButtonView") as RNCastButtonView

    /** The view JS gave the React [tag]. */
    private fun viewOf(tag: Int) = host.activity.window.decorView.findViewById<ViewGroup>(tag)

    @Test
    fun tapSendsOnTapEventToTheTappedViewOnceARouteEnablesTheButton() {
        run("""[{"view": "a", "manager": "RNCastButtonView", "width": 100, "height": 100},
                {"view": "b", "manager": "RNCastButtonView", "width": 100, "height": 100}, {"tap": "b"}]""")
        // No cast route: the route button is disabled and the touch clicks nothing.
        assertEquals("tap b", lines.last())
        // Child 0 is the route button inside view b; enabling it directly lets the next touch
        // through with no route present.
        viewOf(2).getChildAt(0).isEnabled = true
        run("""[{"tap": "b"}]""")
        // The event targets tag 2, the tapped view b, with no payload.
        assertEquals("""event RCTEventEmitter.receiveEvent [2,"onTapEvent",null]""", lines.last())
    }

    @Test
    fun configPropIsParsedFromItsPayloadAndABadPayloadKeepsThePreviousOne() {
        // config is a JSON string inside the props, read here for data.tintColor.
        run("""[{"view": "a", "manager": "RNCastButtonView", "props": {"config": "{\"data\": {\"tintColor\": \"#FF5500\"}}"}}]""")
        assertEquals("#FF5500", castButton().getConfig()?.tintColor)
        // No manager this time: the step updates view a's props, the bad payload fails to parse,
        // and the earlier config stays.
        run("""[{"view": "a", "props": {"config": "{not json"}}]""")
        assertEquals("#FF5500", castButton().getConfig()?.tintColor)
    }

    /** The older bridge's cast button (view and module RNCastDevice). */
    @Test
    fun olderBridgeCastDevicePressSendsOnPressedAndHidesWithoutCastDevices() {
        run("""[{"view": "a", "manager": "RNCastDevice", "width": 100, "height": 100},
                {"view": "b", "manager": "RNCastDevice", "width": 100, "height": 100}, {"tap": "b"}]""")
        // No cast device found: the button is hidden and the touch reaches nothing.
        assertEquals(View.GONE, viewOf(2).visibility)
        assertEquals("tap b", lines.last())
        // Making b visible lets the next tap reach it.
        viewOf(2).visibility = View.VISIBLE
        run("""[{"tap": "b"}]""")
        assertEquals("""event RCTEventEmitter.receiveEvent [2,"onPressed",null]""", lines.last())
        // A native module is also registered under the same name as the view manager.
        assertEquals("RNCastDevice", host.context.getNativeModule("RNCastDevice")?.name)
    }

    @Test
    fun shareplayListeningIsANoOpOnAndroid() {
        run("""[{"call": "RNShareplay.startListeningForGroupSessions", "args": []}]""")
        // The only line reported is the call itself; nothing is resolved or emitted.
        assertEquals(listOf("call RNShareplay.startListeningForGroupSessions"), lines)
    }
}
