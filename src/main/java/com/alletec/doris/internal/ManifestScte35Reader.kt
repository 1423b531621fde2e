package com.alletec.doris.internal

import android.util.Base64
import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.extractor.metadata.MetadataInputBuffer
import androidx.media3.extractor.metadata.scte35.SpliceInfoDecoder
import androidx.media3.extractor.metadata.scte35.SpliceInsertCommand
import com.alletec.doris.entity.Scte35Signal
import java.nio.ByteBuffer

/**
 * Reads the SCTE-35 splice inserts a DASH manifest carries in its event streams (schemes
 * urn:scte:scte35:*, the splice_info_section in base64, bare or in a Binary element): a cue-out
 * (out of network) or a cue-in at the event's wall-clock time. Each cue is reported once per
 * playback, however often the live manifest is refreshed.
 */
@UnstableApi
class ManifestScte35Reader {
    private val seen = HashSet<String>()
    private val decoder = SpliceInfoDecoder()

    fun reset() = seen.clear()

    /** The cues of the manifest not reported before. */
    fun read(manifest: Any?): List<Scte35Signal> {
        if (manifest !is DashManifest) return emptyList()
        val signals = mutableListOf<Scte35Signal>()
        val availabilityStartMs = manifest.availabilityStartTimeMs.takeIf { it != C.TIME_UNSET } ?: 0
        for (p in 0 until manifest.periodCount) {
            val period = manifest.getPeriod(p)
            for (stream in period.eventStreams.filter { it.schemeIdUri.startsWith("urn:scte:scte35:") }) {
                stream.events.forEachIndexed { i, event ->
                    val command = decode(event.messageData) ?: return@forEachIndexed
                    if (command.spliceEventCancelIndicator) return@forEachIndexed
                    val signal = Scte35Signal(
                        command.spliceEventId.toString(),
                        !command.outOfNetworkIndicator,
                        (availabilityStartMs + period.startMs) * 1000 + stream.presentationTimesUs[i],
                        if (command.breakDurationUs != C.TIME_UNSET) command.breakDurationUs
                        else if (event.durationMs != C.TIME_UNSET) event.durationMs * 1000 else 0,
                    )
                    if (seen.add("${signal.eventId}/${signal.isCueIn}")) signals += signal
                }
            }
        }
        return signals
    }

    private fun decode(messageData: ByteArray): SpliceInsertCommand? {
        val text = String(messageData, Charsets.UTF_8)
        val base64 = BINARY.find(text)?.groupValues?.get(1) ?: text
        val bytes = try {
            Base64.decode(base64.trim(), Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            return null
        }
        val buffer = MetadataInputBuffer().apply { data = ByteBuffer.wrap(bytes) }
        val metadata = try {
            decoder.decode(buffer)
        } catch (e: RuntimeException) {
            null
        }
        return metadata?.takeIf { it.length() > 0 }?.get(0) as? SpliceInsertCommand
    }

    private companion object {
        val BINARY = Regex("<(?:\\w+:)?Binary>([^<]*)<")
    }
}
