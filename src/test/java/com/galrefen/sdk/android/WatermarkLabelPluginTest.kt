/*
 * Drives VcidPluginImpl through a fake PubNubManager whose publish hands JSON straight to the
 * subscribed listener, and records every label the plugin emits, null included. The plugin
 * subscribes on start and drops the listener on stop. The main looper is idled after stop, so
 * anything posted to it has run before the checks.
 */
package com.galrefen.sdk.android

import android.os.Looper
import com.alletec.doris.ui.entity.watermark.WatermarkLabel
import com.galrefen.sdk.android.vcid.PubNubManager
import com.galrefen.sdk.android.vcid.VcidPluginImpl
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The watermark label follows the channel's messages while the plugin is started. */
@RunWith(RobolectricTestRunner::class)
class WatermarkLabelPluginTest {

    /**
     * Holds at most one listener; unsubscribe and release both drop it.
     */
    private class Channel : PubNubManager {
        var listener: ((JsonElement) -> Unit)? = null
        override fun subscribe(onMessage: (JsonElement) -> Unit) { listener = onMessage }
        override fun unsubscribe() { listener = null }
        override fun release() { listener = null }
        /**
         * Throws if nothing is subscribed, through the !!.
         */
        fun publish(json: String) = listener!!(JsonParser.parseString(json))
    }

    @Test
    fun messagesBecomeLabelsAndStoppingRemovesTheLabel() {
        val channel = Channel()
        val labels = mutableListOf<WatermarkLabel?>()
        val plugin = VcidPluginImpl(channel) { labels += it }
        plugin.start()

        // Five labels come from four messages and stop. A valid message gives a label. An unknown
        // position falls back to TOP_RIGHT. Empty text gives null, a non-object payload gives
        // null, and stop adds a final null.
        channel.publish("""{"text": "ann-42", "position": "bottom_left"}""")
        channel.publish("""{"text": "ann-42", "position": "nowhere"}""")
        channel.publish("""{"text": ""}""")
        channel.publish("[1, 2]")
        plugin.stop()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("ann-42", labels[0]!!.text)
        assertEquals(WatermarkLabel.Position.BOTTOM_LEFT, labels[0]!!.position)
        assertEquals(WatermarkLabel.Position.TOP_RIGHT, labels[1]!!.position)
        assertNull(labels[2])
        assertNull(labels[3])
        assertNull(labels[4])
        // stop unsubscribed from the channel.
        assertNull(channel.listener)
    }
}
