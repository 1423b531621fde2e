/*
 * Builds RNPlayerViewDefaultOutput on a ThemedReactContext wrapped around a HostReactContext,
 * whose sink receives each emitted event as a text line. Each event method becomes an
 * RCTEventEmitter.receiveEvent line holding the view tag, the event name and the data converted to
 * a map. The test strips that prefix from every line and joins the rest into a single JSON array.
 * It then compares that array with the expected one as parsed JSON, so key order does not matter.
 */
package com.telrorix.galrefen.rn.android

import com.facebook.react.uimanager.ThemedReactContext
import com.telrorix.app.host.HostReactContext
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackPositionChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerState
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerStateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerViewingContext
import com.telrorix.galrefen.rn.android.generated.views.RNPlayerViewDefaultOutput
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Player view events go to JS as direct events of the view's tag, named after their callback. */
@RunWith(RobolectricTestRunner::class)
class RNPlayerViewDefaultOutputTest {

    private val lines = mutableListOf<String>()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * viewId has to be set before any event is emitted, because it becomes the first element of
     * every event line, 7 here.
     */
    private val output = RNPlayerViewDefaultOutput(ThemedReactContext(HostReactContext(app) { lines += it }, app)).apply { viewId = 7 }

    @Test
    fun eventsCarryTheirDataAsMapsWithEnumsAsTheirValues() {
        // An event without data is sent with a null payload.
        output.onAdStartedEvent()
        // The enum goes out as its value string, so PLAYING arrives as "2", not as its name.
        output.onPlayerStateChangedEvent(RNPlayerStateChangedData(RNPlayerState.PLAYING))
        // Nested data objects become nested maps with the constructor values under their field
        // names; doubles keep their fraction, so 60.0 and -1.0 stay as written.
        output.onPlaybackPositionChangedEvent(RNPlaybackPositionChangedData(1.5, 60.0, -1.0, RNPlayerViewingContext(false, true, false, false)))

        // Map keys come in no fixed order, so the lines are compared as JSON.
        assertEquals(
            JsonParser.parseString("""[[7,"onAdStartedEvent",null], [7,"onPlayerStateChangedEvent",{"state":"2"}],
                [7,"onPlaybackPositionChangedEvent",{"offset":1.5,"duration":60.0,"timestamp":-1.0,
                "playerViewingContext":{"isPaused":false,"isPipActive":true,"isFullscreenActive":false,"isAppBackgrounded":false}}]]"""),
            JsonParser.parseString(lines.joinToString(",", "[", "]") { it.removePrefix("event RCTEventEmitter.receiveEvent ") }),
        )
    }
}
