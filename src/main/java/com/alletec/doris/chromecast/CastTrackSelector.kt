/*
 * Picks audio and subtitle tracks for a cast session and sends the chosen track ids to the
 * RemoteMediaClient. initializeForPlayback sets the preference strategy and client, and setTracks
 * supplies the track list. After that, selectTrack or selectInitialTracks work out the final
 * tracks. Each of them copies the receiver's current active ids, swaps the old id of the same type
 * for the new one and pushes the whole set back. The subtitle choice passes through a
 * per-audio-language SubtitlesPolicy that can replace an "off" choice.
 */
package com.alletec.doris.chromecast

import androidx.media3.common.C
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.entity.SubtitlesPolicy
import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.trackselection.DorisSimplerPreferences
import com.alletec.doris.trackselection.DorisSmartPreferences
import com.alletec.doris.trackselection.DorisTrackPreferences
import com.alletec.doris.trackselection.TrackBuilder
import com.alletec.doris.utils.TrackUtils
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.common.collect.ImmutableList

class CastTrackSelector(
    private val localizationService: LocalizationService,
    private val subtitlesPolicy: SubtitlesPolicy?
) {

    private var remoteMediaClient: RemoteMediaClient? = null
    private val trackBuilder = TrackBuilder(localizationService)
    private var preferences: DorisTrackPreferences = DorisSimplerPreferences(
        localizationService = localizationService
    )
    /**
     * Never null: a null output passed in is replaced by the dummy, so events can be sent without
     * a check.
     */
    private var output: DorisPlayerOutput = ExoDoris.DUMMY_PLAYER_OUTPUT
    /**
     * The "selected" flags on these tracks are read to find which ids to remove from the active
     * set.
     */
    private val selectableTracks = mutableListOf<Track>()

    fun setDorisPlayerOutput(output: DorisPlayerOutput?) {
        this.output = output ?: ExoDoris.DUMMY_PLAYER_OUTPUT
    }

    fun initializeForPlayback(
        remoteMediaClient: RemoteMediaClient?,
        preferredSmartSubtitles: List<SmartSubtitleMapping>? = null
    ) {
        // Any non-null mapping list, even an empty one, picks the smart preferences.
        preferences = if (preferredSmartSubtitles != null) {
            DorisSmartPreferences(
                preferredSmartSubtitles = preferredSmartSubtitles,
                localizationService = localizationService
            )
        } else {
            DorisSimplerPreferences(localizationService = localizationService)
        }
        this.remoteMediaClient = remoteMediaClient
        selectableTracks.clear()
    }

    fun setTracks(tracks: List<Track>) {
        selectableTracks.clear()
        selectableTracks.addAll(tracks)
    }

    /**
     * Returns a copy, so callers cannot change the internal list.
     */
    fun getTracks(): List<Track> = ImmutableList.copyOf(selectableTracks)

    fun getTrackPreferences(): DorisTrackPreferences = preferences

    fun getSubtitlePolicyForAudio(audioLang: String?): SubtitlesPolicy.SubtitlePolicy? {
        // Returns null when there is no audio language, no policy, or a policy without entries.
        // Otherwise the first entry whose audio matches wins.
        if (audioLang == null || subtitlesPolicy == null || !subtitlesPolicy.hasPolicy()) return null
        return subtitlesPolicy.items.find {
            localizationService.isMatch(it.audio, audioLang)
        }
    }

    fun getSelectedSubtitleTrack(): Track? {
        return TrackUtils.findSelectedTrack(selectableTracks, C.TRACK_TYPE_TEXT)
    }

    fun getSelectedAudioTrack(): Track? {
        return TrackUtils.findSelectedTrack(selectableTracks, C.TRACK_TYPE_AUDIO)
    }

    fun selectInitialTracks(): List<Track>? {
        // Without a client, nothing is sent and null is returned. The same holds when the
        // preferences give no initial text track.
        val mediaClient = remoteMediaClient ?: return null
        val audio = getSelectedAudioTrack()
        val text = preferences.getInitialTextTrack(audio, selectableTracks)
            ?: return null

        // If there is no media status, the list starts empty, so only the new id is sent.
        val idsToActivate = mediaClient.mediaStatus?.activeTrackIds?.toMutableList() ?: mutableListOf()
        updateActiveTrackIds(text, idsToActivate)
        mediaClient.setActiveMediaTracks(idsToActivate.toLongArray())
        return listOf(text)
    }

    fun selectTrack(track: Track?): List<Track>? {
        if (track == null) return null
        return when {
            track.isAudio -> selectAudioTrack(track)
            track.isSubtitle -> selectTextTrack(track)
            else -> null
        }
    }

    fun resetMediaClient() {
        remoteMediaClient = null
    }

    fun setMediaClient(remoteMediaClient: RemoteMediaClient?) {
        this.remoteMediaClient = remoteMediaClient
    }

    private fun selectAudioTrack(audioTrack: Track): List<Track>? {
        val mediaClient = remoteMediaClient ?: return null
        val activeTracks = mutableListOf<Track>()
        activeTracks.add(audioTrack)

        // Handle subtitles
        val preferredSubtitle = preferences.getPreferredTextTrackForAudio(audioTrack, selectableTracks)
        val subtitle = resolveSubtitleSelection(audioTrack, preferredSubtitle)
        if (subtitle != null) {
            activeTracks.add(subtitle)
        }

        // The audio id goes in first and then the subtitle id, each replacing the currently
        // selected track of its own type.
        val idsToActivate = mediaClient.mediaStatus?.activeTrackIds?.toMutableList() ?: mutableListOf()
        activeTracks.forEach { updateActiveTrackIds(it, idsToActivate) }
        mediaClient.setActiveMediaTracks(idsToActivate.toLongArray())

        return activeTracks
    }

    private fun selectTextTrack(textTrack: Track): List<Track>? {
        val mediaClient = remoteMediaClient ?: return null
        val preferredLangs = preferences.updatePreferredTextLanguages(textTrack, selectableTracks)
        // The preference change is reported before the selection is resolved. It is still reported
        // when the final selection turns out to need no change.
        if (preferredLangs != null) {
            output.onPlayerEvent(DorisPlayerEvent.SubtitlePreferenceChanged(preferredLangs))
        }

        val selectedAudio = getSelectedAudioTrack()
        // A null result means the resolved subtitle is already selected, so no request is sent.
        val finalTextTrack = resolveSubtitleSelection(selectedAudio, textTrack) ?: return null

        val idsToActivate = mediaClient.mediaStatus?.activeTrackIds?.toMutableList() ?: mutableListOf()
        updateActiveTrackIds(finalTextTrack, idsToActivate)
        mediaClient.setActiveMediaTracks(idsToActivate.toLongArray())

        return listOf(finalTextTrack)
    }

    /**
     * Starts from an "off" track and lets the user's choice override it. If the result is still
     * off and the audio is known, the policy may force a subtitle. For example, a user turns
     * subtitles off with audio "en", and the policy maps "en" to some subtitle. The matching track
     * is returned instead of off.
     */
    private fun resolveSubtitleSelection(audioTrack: Track?, userSubtitle: Track? = null): Track? {
        var finalSubtitle: Track? = trackBuilder.createOffOption(true)
        
        if (userSubtitle != null) {
            finalSubtitle = userSubtitle
        }
        
        val isSubtitleOff = userSubtitle == null || userSubtitle.isOff
        
        if (audioTrack != null && isSubtitleOff) {
            val policy = findPolicySubtitleTrack(audioTrack)
            if (policy != null) {
                finalSubtitle = policy
            }
        }

        // Returning null here tells callers that nothing needs to change.
        return if (finalSubtitle == getSelectedSubtitleTrack()) null else finalSubtitle
    }

    private fun findPolicySubtitleTrack(audioTrack: Track): Track? {
        val policy = getSubtitlePolicyForAudio(audioTrack.language) ?: return null
        // If the policy's language has no track, this falls back to the first real (not off)
        // subtitle.
        return TrackUtils.findMatchingTrack(localizationService, selectableTracks, C.TRACK_TYPE_TEXT, policy.subtitle)
            ?: selectableTracks.find { it.isSubtitle && !it.isOff }
    }

    private fun updateActiveTrackIds(track: Track, activeTrackIds: MutableList<Long>) {
        // Replace the currently selected track of the same type
        val selectedTrack = if (track.isSubtitle) getSelectedSubtitleTrack() else getSelectedAudioTrack()
        // Track ids are strings. A missing or non-numeric id is skipped, so such a track only
        // removes the old id and adds none.
        selectedTrack?.id?.toLongOrNull()?.let {
            activeTrackIds.remove(it)
        }
        track.id?.toLongOrNull()?.let {
            activeTrackIds.add(it)
        }
    }
}
