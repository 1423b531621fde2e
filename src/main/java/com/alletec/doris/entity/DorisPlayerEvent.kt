/*
 * Defines the player events passed to the player output as a sealed hierarchy. Events with a
 * payload are classes, built fresh for each event. Events without one, Released and the cast
 * connection steps, are singleton objects and can be matched by identity.
 */
package com.alletec.doris.entity

import androidx.media3.common.C
import androidx.media3.common.text.Cue
import com.alletec.doris.datasaver.BandwidthPolicy

/** Player events sent to DorisPlayerOutput.onPlayerEvent. */
sealed class DorisPlayerEvent {
    class StateChanged(val state: State) : DorisPlayerEvent()
    /**
     * The defaults let Java callers omit trailing values. Both positions default to 0, but
     * duration and windowStartTimeMs default to C.TIME_UNSET, so a reader should test for that
     * before doing arithmetic with them.
     */
    class PositionChanged @JvmOverloads constructor(
        val currentPosition: Long = 0L,
        val bufferedPosition: Long = 0L,
        val duration: Long = C.TIME_UNSET,
        val windowStartTimeMs: Long = C.TIME_UNSET
    ) : DorisPlayerEvent()
    class VideoTypeChanged(val videoType: VideoType) : DorisPlayerEvent()
    class TimelineReady(val defaultPosition: Long, val duration: Long) : DorisPlayerEvent()
    class TrackInfoChanged(val tracks: List<Track>) : DorisPlayerEvent()
    class AudioTrackSelected(val selectedTrack: Track) : DorisPlayerEvent()
    class SubtitleTrackSelected(val selectedTrack: Track) : DorisPlayerEvent()
    class SubtitlePreferenceChanged(val mappings: List<SmartSubtitleMapping>) : DorisPlayerEvent()
    class CueChanged(val cues: List<Cue>) : DorisPlayerEvent()
    class AspectRatioChanged(val aspectRatio: Float) : DorisPlayerEvent()
    class SeekEnded(val startPosition: Long, val endPosition: Long) : DorisPlayerEvent()
    class PlaybackSpeedChanged(val playbackSpeed: Float) : DorisPlayerEvent()
    class BandwidthPolicyChanged(val bandwidthPolicy: BandwidthPolicy) : DorisPlayerEvent()
    class ManifestScte35SignalChanged(val scte35Signal: Scte35Signal) : DorisPlayerEvent()
    class MediaSessionControlsStateChanged(val enabled: Boolean) : DorisPlayerEvent()
    /**
     * Carries the whole Queue, including headIndex and both page flags, not only the items that
     * changed.
     */
    class PlaylistChanged(val queue: Queue<QueueItem>) : DorisPlayerEvent()
    class PlaylistLoadItem(val item: QueueItem) : DorisPlayerEvent()
    class ReloadWithDrmL3(val id: String?) : DorisPlayerEvent()
    /**
     * Wraps a DorisPlayerError, which may also be a DorisBeaconError or a DorisCastError.
     */
    class Error(val error: DorisPlayerError) : DorisPlayerEvent()
    object Released : DorisPlayerEvent()
    object CastConnecting : DorisPlayerEvent()
    object CastConnected : DorisPlayerEvent()
    object CastDisconnected : DorisPlayerEvent()
    object CastStartedPlaying : DorisPlayerEvent()
}
