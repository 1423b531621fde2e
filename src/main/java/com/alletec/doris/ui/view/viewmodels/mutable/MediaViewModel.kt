/*
 * Holds the mutable media state of the player: video type, audio and subtitle tracks, playback
 * speed, error text and the media-session flag. Only updateVideoType and setTracks notify the
 * registered OnChangeListeners; every other field changes silently. reset restores the defaults
 * without notifying anyone, keeps the listeners, and leaves media-session control disabled.
 */
package com.alletec.doris.ui.view.viewmodels.mutable

import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.viewmodels.base.BaseViewModel
import com.alletec.doris.ui.view.viewmodels.base.ResettableViewModel

public class MediaViewModel : BaseViewModel(), ResettableViewModel {
    public var videoType: VideoType = VideoType.UNKNOWN
        private set

    public var errorTitle: String? = null
    public var errorMessage: String? = null

    /**
     * Duplicate registrations are kept, so such a listener is called once per registration. Each
     * removal drops only the first occurrence.
     */
    private val listeners: MutableList<OnChangeListener> = mutableListOf()

    @JvmField
    public val audioTracks: MutableList<Track> = mutableListOf()
    @JvmField
    public val subtitleTracks: MutableList<Track> = mutableListOf()

    /**
     * Recomputed on every access as the first track marked selected, or null when no track is
     * marked.
     */
    public val selectedSubtitleTrack: Track?
        get() = subtitleTracks.find { it.isSelected }

    public val selectedAudioTrack: Track?
        get() = audioTracks.find { it.isSelected }

    @JvmField
    public var playbackSpeed: Float = DEFAULT_PLAYBACK_SPEED

    public var isMediaSessionControlEnabled: Boolean = true

    public fun updateVideoType(videoType: VideoType) {
        // Returns early when the value is unchanged, so listeners are only told about real
        // changes.
        if (this.videoType == videoType) return

        this.videoType = videoType
        notifyVideoTypeChanged()
    }

    public fun setTracks(tracks: List<Track>) {
        audioTracks.clear()
        subtitleTracks.clear()
        // A track flagged as both audio and subtitle lands only in the audio list, and a track
        // that is neither is dropped.
        val listAudio = tracks.filter { track -> track.isAudio }
        val listSubtitles = tracks
            .filterNot { track -> track.isAudio }
            .filter { track -> track.isSubtitle }

        audioTracks.addAll(listAudio)
        subtitleTracks.addAll(listSubtitles)

        // Fires even when the new lists equal the old ones.
        notifyTracksChanged()
    }

    public fun areSubtitlesAvailable(): Boolean {
        // Needs at least two subtitle tracks, so a single track gives false.
        return subtitleTracks.size > 1
    }

    public fun areAudioTracksAvailable(): Boolean {
        return audioTracks.isNotEmpty()
    }

    public fun addOnChangeListener(listener: OnChangeListener) {
        listeners.add(listener)
    }

    public fun removeOnChangeListener(listener: OnChangeListener) {
        listeners.remove(listener)
    }

    private fun notifyVideoTypeChanged() {
        // Iterates over a copy, so a listener may add or remove listeners inside its callback
        // without breaking the loop.
        listeners.toList().forEach { listener -> listener.onVideoTypeChanged(videoType) }
    }

    private fun notifyTracksChanged() {
        listeners.toList().forEach { listener -> listener.onTracksChanged() }
    }

    override fun reset() {
        audioTracks.clear()
        subtitleTracks.clear()
        videoType = VideoType.UNKNOWN
        playbackSpeed = DEFAULT_PLAYBACK_SPEED
        isMediaSessionControlEnabled = false
        errorTitle = null
        errorMessage = null
    }

    public interface OnChangeListener {
        /**
         * Both callbacks default to doing nothing, so an implementer overrides only the events it
         * needs.
         */
        public fun onVideoTypeChanged(videoType: VideoType) {}
        public fun onTracksChanged() {}
    }

    companion object {
        private const val DEFAULT_PLAYBACK_SPEED = 1f
    }
}
