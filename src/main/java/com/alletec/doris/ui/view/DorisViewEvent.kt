/*
 * Defines the closed set of interaction and lifecycle events the player UI reports, from control
 * taps and playlist choices to host lifecycle and picture-in-picture changes. Events with no data
 * are singleton objects, while events with a payload are classes that hold it as a read-only
 * property. Two abstract bases group related variants, so a handler can match the base once and
 * read the shared field. Because the hierarchy is sealed, a when that lists every subtype without
 * an else must be extended whenever a subtype is added.
 */
package com.alletec.doris.ui.view

import android.view.MotionEvent
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.Track
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

/**
 * None of the payload classes are data classes, so two instances with equal fields are not equal;
 * handlers match by type with is, not by equality.
 */
sealed class DorisViewEvent {
    // MainView Event
    class MetadataChanged(val metadata: ContentMetadata) : DorisViewEvent()
    class RequestPreviewImage(val position: Long) : DorisViewEvent()
    /**
     * The MotionEvent is passed as received, and Android may reuse such objects after dispatch, so
     * reading it later can yield other values.
     */
    class VideoViewTap(val touchMotionEvent: MotionEvent) : DorisViewEvent()

    // Buffer Event
    class RetryButtonTap(val id: String, val type: String) : DorisViewEvent()
    /**
     * Each object is a single shared instance, so every emission of it is the same object.
     */
    object WatchFromBeginningTap : DorisViewEvent()
    object WatchFromLiveTap : DorisViewEvent()

    // BottomSheet Event
    class BandwidthPolicySettingSelected(val bandwidthPolicy: BandwidthPolicy) : DorisViewEvent()
    class DisplayTypeChanged(val displayType: DisplayType) : DorisViewEvent()
    class PlaybackRateSelected(val playbackSpeed: Float) : DorisViewEvent()
    class TrackSelectionTap(val selectedTrack: Track) : DorisViewEvent()

    // Debug View Event
    object RequestNerdStats : DorisViewEvent()

    // Player Events
    object HostDestroyed : DorisViewEvent()
    object HostStarted : DorisViewEvent()
    object HostStopped : DorisViewEvent()

    // PlaybackControl Event
    class ForwardButtonTap(seekBy: Long) : SeekByEvent(seekBy)
    class RewindButtonTap(seekBy: Long) : SeekByEvent(seekBy)
    /**
     * Not a SeekByEvent, so a SeekByEvent branch does not catch it.
     */
    class SeekBarValueChanged(val position: Long) : DorisViewEvent()
    class SeekTap(seekBy: Long) : SeekByEvent(seekBy)

    // PlaybackControl Event
    object CastButtonTap : DorisViewEvent()
    object EpgButtonTap : DorisViewEvent()
    object ExitFastSeek : DorisViewEvent()
    object EnterFastSeek : DorisViewEvent()
    object FavoriteButtonTap : DorisViewEvent()
    object FullScreenOffButtonTap : DorisViewEvent()
    object FullScreenOnButtonTap : DorisViewEvent()
    object InfoButtonTap : DorisViewEvent()
    object LiveBadgeButtonTap : DorisViewEvent()
    object PauseButtonTap : DorisViewEvent()
    object PlayButtonTap : DorisViewEvent()
    object RestartButtonTap  : DorisViewEvent()
    object ResumeButtonTap : DorisViewEvent()
    object SettingsButtonTap : DorisViewEvent()
    object StatsButtonTap : DorisViewEvent()
    object TrackButtonTap : DorisViewEvent()
    object WatchlistButtonTap : DorisViewEvent()
    object AnnotationsButtonTap : DorisViewEvent()
    object BackButtonTap : DorisViewEvent()
    object ExpandButtonTap : DorisViewEvent()
    object ShareButtonTap : DorisViewEvent()
    object ExternalOverlayButtonTap : DorisViewEvent()

    // Playlist Event
    object PlaylistHide : DorisViewEvent()
    object PlaylistShown : DorisViewEvent()
    /**
     * Base for the four queue selections; the subclasses only pass queueItem through, so it is
     * read from here, and matching QueueItemEvent catches all of them.
     */
    abstract class QueueItemEvent(val queueItem: QueueItem) : DorisViewEvent()
    class QueueItemSelected(queueItem: QueueItem) : QueueItemEvent(queueItem)
    class QueueItemSelectedAutoNext(queueItem: QueueItem) : QueueItemEvent(queueItem)
    class QueueItemSelectedNext(queueItem: QueueItem) : QueueItemEvent(queueItem)
    class QueueItemSelectedPrevious(queueItem: QueueItem) : QueueItemEvent(queueItem)

    // SkipMarker Event
    class SkipMarkerButtonTap(val skipMarker: SkipMarker) : DorisViewEvent()

    // PIP Event
    object EnterPip : DorisViewEvent()
    object ExitPip : DorisViewEvent()

    object AdChoicesClicked : DorisViewEvent()
    object AdChoicesClosed : DorisViewEvent()
    object SkipAdClicked : DorisViewEvent()

    /**
     * Abstract, so only its three subclasses are ever emitted.
     */
    abstract class SeekByEvent(val seekBy: Long) : DorisViewEvent()
}
