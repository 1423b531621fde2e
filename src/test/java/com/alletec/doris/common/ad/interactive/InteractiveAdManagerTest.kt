/*
 * Drives InteractiveAdManager under Robolectric with the renderers that the two factory methods
 * return, mounted on a FrameLayout, and records each host callback as a string in events. Each
 * test shows a creative whose parameters travel base64-encoded in a data URL. It then checks the
 * recorded sequence of started and finished calls and the manager's flags. idle runs the main
 * looper so that work posted there has happened before the assertions.
 */
package com.alletec.doris.common.ad.interactive

import android.os.Looper
import android.util.Base64
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InteractiveAdManagerTest {

    private val container = FrameLayout(RuntimeEnvironment.getApplication())
    private val events = mutableListOf<String>()
    private val host = object : InteractiveAdHost {
        override fun onInteractiveAdStarted() { events += "started" }
        override fun onInteractiveAdFinished(skipAdPod: Boolean) { events += "finished skipAdPod=$skipAdPod" }
    }
    /**
     * listOfNotNull drops any factory that returns null. init and setHost run before any test
     * calls show, so the manager already has a container and a host to report to.
     */
    private val manager = InteractiveAdManager(
        listOfNotNull(
            InteractiveAdRenderer.Factory.createBrightlineRenderer(),
            InteractiveAdRenderer.Factory.createInfillionRenderer(),
        ),
    ).also {
        it.init(container)
        it.setHost(host)
    }

    /**
     * NO_WRAP keeps line breaks out of the encoded text, which would otherwise end up inside the
     * URL.
     */
    private fun truexCreative(params: String) = InteractiveAdCreative(
        "truex",
        "data:application/json;base64," + Base64.encodeToString(params.toByteArray(), Base64.NO_WRAP),
        listOf("https://track.example/impression"),
        emptyList(),
    )

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun infillionAdTakesOverAndCompletingItEarnsCredit() {
        assertTrue(manager.isSupported("TrueX"))
        assertTrue(manager.isSupported("brightline"))
        manager.show(truexCreative("""{"placement_hash":"abc","vast_config_url":"https://vast.example/1"}"""))
        assertEquals(listOf("started"), events)
        assertTrue(manager.isTakeoverActive)

        // The viewer completes the engagement shown over the container.
        container.getChildAt(container.childCount - 1).performClick()
        idle()
        assertEquals(listOf("started", "finished skipAdPod=true"), events)
        assertFalse(manager.isShowing)
    }

    @Test
    fun noAdsAvailableResumesContentWithoutCredit() {
        // Without a placement in the parameters, the looper run is expected to end the ad at once
        // with no credit.
        manager.show(truexCreative("{}"))
        idle()
        assertEquals(listOf("started", "finished skipAdPod=false"), events)
    }

    @Test
    fun hideNotifiesOnlyWhenAskedAndUnknownFrameworksAreIgnored() {
        manager.show(InteractiveAdCreative("vpaid", "https://x.example", emptyList(), emptyList()))
        assertTrue(events.isEmpty())
        assertFalse(manager.isSupported(null))

        manager.show(truexCreative("""{"placement_hash":"abc"}"""))
        manager.hide(notifyHost = true)
        // The second hide is expected to report nothing more, so the finish appears only once.
        manager.hide(notifyHost = true)
        assertEquals(listOf("started", "finished skipAdPod=false"), events)
    }
}
