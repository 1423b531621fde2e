/*
 * Tests DorisMultiKeyTrackHandler on its own against a plain ExoPlayer. Each test passes an HLS
 * Widevine source to onSourceLoaded and an empty timeline to onTimelineChanged, then calls
 * applyConstrainedParameters and reads the resulting max video size back from the player's
 * trackSelectionParameters. Key status reports go in through onDrmKeyStatusChanged, and the test
 * calls applyConstrainedParameters again after each report before it reads the size. The source's
 * claims are carried in its Authorization license request header.
 */
package com.alletec.doris

import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.drm.DorisDrmAdaptiveTrackSelection
import com.alletec.doris.drm.multikey.DorisMultiKeyTrackHandler
import com.alletec.doris.entity.SourceBuilder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** DRM key tiers: resolution is capped to what the usable keys unlock. */
@RunWith(RobolectricTestRunner::class)
class MultiKeyTrackHandlerTest {

    /**
     * The Authorization value is built as three dot-separated parts with fixed outer text and the
     * base64url-encoded claims JSON in the middle. The .invalid host is a reserved name that never
     * resolves.
     */
    private fun hlsSource(claims: String) = SourceBuilder()
        .setUrl("https://cdn.invalid/master.m3u8")
        .setMimeType(MimeTypes.APPLICATION_M3U8)
        .setMediaItemBuilder(
            MediaItem.Builder().setDrmConfiguration(
                MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
                    .setLicenseRequestHeaders(mapOf("Authorization" to "h." + base64(claims) + ".s"))
                    .build()
            )
        )
        .build()

    /**
     * URL_SAFE with NO_WRAP gives base64url with no line breaks. NO_PADDING is not set, so
     * trailing '=' padding can remain.
     */
    private fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)

    /**
     * Returns (width, height). The default parameters hold Int.MAX_VALUE for both, which means no
     * cap.
     */
    private fun maxSize(player: ExoPlayer) =
        player.trackSelectionParameters.let { it.maxVideoWidth to it.maxVideoHeight }

    @Test
    fun hardwareDrmHlsStartsCappedAndIsLiftedWhenTheHdKeyIsUsable() {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val handler = DorisMultiKeyTrackHandler(player, DorisDrmAdaptiveTrackSelection.Factory())

        handler.onSourceLoaded(hlsSource("""{"mhd":"hd"}"""))
        handler.onTimelineChanged(androidx.media3.common.Timeline.EMPTY)
        handler.applyConstrainedParameters(TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT)
        // With the claims given, the first application caps the size at 1278 by 718.
        assertEquals(1278 to 718, maxSize(player))

        // Still pending: no change.
        handler.onDrmKeyStatusChanged("L1", listOf(C.UUID_NIL), listOf(UUID(0L, 1L)))
        // The key UUID(0L, 1L) is still in the third argument's list, so the cap is expected to
        // stay the same.
        handler.applyConstrainedParameters(TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT)
        assertEquals(1278 to 718, maxSize(player))

        // Moving UUID(0L, 1L) from the third argument's list into the second argument's list lifts
        // the cap to 19200 by 10800.
        handler.onDrmKeyStatusChanged("L1", listOf(C.UUID_NIL, UUID(0L, 1L)), emptyList())
        handler.applyConstrainedParameters(TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT)
        assertEquals(19200 to 10800, maxSize(player))
        // Each test builds and releases its own player, so there is no shared setup or teardown.
        player.release()
    }

    @Test
    fun aSourceWithoutTheHardwareClaimIsNotCapped() {
        val player = ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build()
        val handler = DorisMultiKeyTrackHandler(player, DorisDrmAdaptiveTrackSelection.Factory())

        handler.onSourceLoaded(hlsSource("""{"mhd":"sd"}"""))
        handler.onTimelineChanged(androidx.media3.common.Timeline.EMPTY)
        handler.applyConstrainedParameters(TrackSelectionParameters.DEFAULT_WITHOUT_CONTEXT)
        // Claims with "sd" leave both limits at Int.MAX_VALUE, the same as the defaults.
        assertEquals(Int.MAX_VALUE to Int.MAX_VALUE, maxSize(player))
        player.release()
    }
}
