/*
 * Extends ExoPlayer's DefaultTrackSelector with Doris Track lists (selectable tracks and forced
 * subtitle tracks) and turns Doris selections into renderer overrides. Calls must come in this
 * order: initializeForPlayback picks a preference strategy and clears the lists, setTracks fills
 * them, and then selectInitialTracks or selectTrack compute choices. Those choices are written
 * into a single Parameters.Builder that is committed with setParameters only when something
 * changed. Every subtitle decision goes through resolveSubtitleSelection, which tries the subtitle
 * policy for the audio language first and then the forced subtitle tracks. selectTrackInternal
 * maps a Track onto a renderer and track group of currentMappedTrackInfo, so no selection takes
 * effect before tracks are mapped.
 */
package com.alletec.doris

import android.content.Context
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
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
import com.alletec.doris.utils.equalsIgnoreCase
import com.google.common.collect.ImmutableList

/**
 * Custom ExoPlayer TrackSelector that combines ExoPlayer's native track handling
 * with Doris-specific logic for subtitle policies, preferred languages, and business rules.
 */
@UnstableApi
class ExoDorisTrackSelector(
    context: Context,
    trackSelectionFactory: ExoTrackSelection.Factory,
    private val localizationService: LocalizationService,
    private val subtitlesPolicy: SubtitlesPolicy?
) : DefaultTrackSelector(
    context,
    trackSelectionFactory
) {
    /**
     * Defaults to the dummy output so onPlayerEvent can be called without null checks.
     * setDorisPlayerOutput restores this default when passed null.
     */
    private var output: DorisPlayerOutput = ExoDoris.DUMMY_PLAYER_OUTPUT

    private val trackBuilder = TrackBuilder(localizationService)

    /**
     * Preferences with no language lists. initializeForPlayback replaces them.
     */
    private var preferences: DorisTrackPreferences = DorisSimplerPreferences(localizationService = localizationService)

    private val selectableTracks: MutableList<Track> = mutableListOf()

    /**
     * Forced subtitle tracks are kept apart from the selectable ones. They are checked first when
     * finding the active subtitle, and they are the fallback when no policy applies.
     */
    private val forcedSubtitleTracks: MutableList<Track> = mutableListOf()

    fun setDorisPlayerOutput(output: DorisPlayerOutput?) {
        this.output = output ?: ExoDoris.DUMMY_PLAYER_OUTPUT
    }

    fun initializeForPlayback(
        preferredAudioLanguages: List<String>? = null,
        preferredTextLanguages: List<String>? = null,
        preferredSmartSubtitles: List<SmartSubtitleMapping>? = null,
    ) {
        // Initialize preferences based on what's available
        preferences = if (preferredSmartSubtitles != null) {
            // Smart subtitle mappings take precedence. When they are given, preferredTextLanguages
            // is ignored.
            DorisSmartPreferences(
                preferredAudioLanguages,
                preferredSmartSubtitles,
                localizationService
            )
        } else {
            DorisSimplerPreferences(
                preferredAudioLanguages,
                preferredTextLanguages,
                localizationService
            )
        }

        // Drops the tracks of any earlier playback. Until setTracks runs again, no selection can
        // find a track.
        selectableTracks.clear()
        forcedSubtitleTracks.clear()
    }

    fun reset() {
        // Only clears overrides. The preferences and the track lists are kept.
        setParameters(
            buildUponParameters()
                .clearOverrides()
                .build()
        )
    }

    fun setTracks(
        tracks: List<Track>,
        forcedTextTracks: List<Track>
    ) {
        selectableTracks.clear()
        selectableTracks.addAll(tracks)
        forcedSubtitleTracks.clear()
        forcedSubtitleTracks.addAll(forcedTextTracks)
    }

    fun getTracks(): List<Track> {
        // Returns a copy, so a later setTracks call does not change a list that callers already
        // hold.
        return ImmutableList.copyOf(selectableTracks)
    }

    fun getTrackPreferences(): DorisTrackPreferences {
        return preferences
    }

    fun getSubtitlePolicyForAudio(audioLang: String?): SubtitlesPolicy.SubtitlePolicy? {
        // Returns the first policy item whose audio language matches audioLang through
        // localizationService. It returns null for a null language, a missing policy, or a policy
        // whose hasPolicy is false.
        audioLang?.let {
            subtitlesPolicy?.let { policy ->
                if (policy.hasPolicy()) {
                    return policy.items.find { item ->
                        localizationService.isMatch(item.audio, it)
                    }
                }
            }
        }
        return null
    }

    /**
     * Returns the currently active subtitle track (prefers any narrowed-down forced track).
     */
    private fun getActiveSubtitleTrack(): Track? {
        // A selected forced track counts as the active subtitle ahead of a selected regular one.
        return TrackUtils.findSelectedTrack(forcedSubtitleTracks, C.TRACK_TYPE_TEXT)
            ?: getSelectedSubtitleTrack()
    }

    /**
     * Returns the currently selected subtitle track.
     */
    fun getSelectedSubtitleTrack(): Track? {
        return TrackUtils.findSelectedTrack(selectableTracks, C.TRACK_TYPE_TEXT)
    }

    fun getSelectedAudioTrack(): Track? {
        return TrackUtils.findSelectedTrack(selectableTracks, C.TRACK_TYPE_AUDIO)
    }

    fun selectInitialTracks(): List<Track>? {
        // Apply track selection based on preferences

        val preferredAudio = preferences.getInitialAudioTrack(selectableTracks)
        // Falls back to the audio track that is already selected. This track is used only to
        // choose subtitles and is never applied itself.
        val initialAudioTrack = preferredAudio ?: TrackUtils.findSelectedTrack(selectableTracks, C.TRACK_TYPE_AUDIO)

        val preferredText = preferences.getInitialTextTrack(initialAudioTrack, selectableTracks)

        // All changes are collected in one builder and applied in a single setParameters call.
        val newParameters = buildUponParameters()
        val updatedTracks = mutableListOf<Track>()

        // Apply audio track selection
        if (preferredAudio != null) {
            selectTrackInternal(preferredAudio, newParameters)?.let { updatedTracks.add(it) }
        }

        // Apply text track selection
        if (preferredText != null) {
            selectTrackInternal(preferredText, newParameters)?.let { updatedTracks.add(it) }
        } else {
            // With no preferred text track, the policy and forced logic runs only if no subtitle
            // or an off subtitle is selected. An existing user selection is left as it is.
            val selectedSubtitle = getSelectedSubtitleTrack()
            if (selectedSubtitle == null || selectedSubtitle.isOff()) {
                // No preferred text track and no subtitle currently selected - apply policy logic
                resolveSubtitleSelection(
                    initialAudioTrack,
                    null,
                    newParameters
                )?.let { updatedTracks.add(it) }
            }
        }

        // When nothing changed, the parameters are left untouched and null is returned.
        if (updatedTracks.isEmpty()) {
            return null
        }

        setParameters(newParameters)
        return updatedTracks
    }

    fun selectTrack(track: Track?): List<Track>? {
        // A null track, or a track that is neither audio nor subtitle, gives null.
        track ?: return null
        // Apply the track selection
        return if (track.isAudio()) {
            selectAudioTrack(track)
        } else if (track.isSubtitle()) {
            selectTextTrack(track)
        } else {
            null
        }
    }

    private fun selectAudioTrack(audioTrack: Track): List<Track>? {
        val newParameters = buildUponParameters()
        val updatedTracks = mutableListOf<Track>()

        // If the audio track cannot be mapped to a renderer, nothing is applied.
        val selectedAudio = selectTrackInternal(audioTrack, newParameters) ?: return null
        updatedTracks.add(selectedAudio)

        // The subtitle is re-evaluated for the new audio. A null preferred text track leads into
        // the policy and forced subtitle path.
        val preferredText = preferences.getPreferredTextTrackForAudio(audioTrack, selectableTracks)

        resolveSubtitleSelection(
            audioTrack,
            preferredText,
            newParameters,
        )?.let { updatedTracks.add(it) }
        setParameters(newParameters)

        return updatedTracks
    }

    private fun selectTextTrack(textTrack: Track): List<Track>? {
        val parametersBuilder = this.buildUponParameters()

        // Update preferences
        preferences.updatePreferredTextLanguages(textTrack, selectableTracks)?.let { updatedLanguages ->
            output.onPlayerEvent(DorisPlayerEvent.SubtitlePreferenceChanged(updatedLanguages))
        }

        val audioTrack = getSelectedAudioTrack()

        // This is null when the track is already active or cannot be mapped, and in that case the
        // parameters are not set.
        val selectedType = resolveSubtitleSelection(
            audioTrack,
            textTrack,
            parametersBuilder
        ) ?: return null

        setParameters(parametersBuilder)
        return ImmutableList.of(selectedType)
    }

    private fun resolveSubtitleSelection(
        audioTrack: Track?,
        userSubtitle: Track?,
        parametersBuilder: Parameters.Builder,
    ): Track? {
        // The off option is what the caller receives in place of a forced subtitle.
        val offSubtitle = trackBuilder.createOffOption(true)
        var shouldOverride = false
        var subtitleToSelect = userSubtitle ?: offSubtitle

        // Policy and forced tracks are considered only when the user chose no subtitle or off, so
        // an explicit choice is kept. For example, with French audio and a policy item matching
        // French, that item's subtitle is selected. Without such an item, a French forced track is
        // selected but reported as off.
        if (userSubtitle == null || userSubtitle.isOff()) {
            audioTrack?.let {
                val policySubtitle = findPolicySubtitleTrack(audioTrack)
                val forcedSubtitle = if (policySubtitle == null) findForcedSubtitleTrack(audioTrack) else null

                if (policySubtitle != null) {
                    subtitleToSelect = policySubtitle
                } else if (forcedSubtitle != null) {
                    // A forced subtitle is selected, but reported as "off"
                    subtitleToSelect = forcedSubtitle
                    shouldOverride = true
                }
            }
        }

        // Reselecting the active track, forced tracks included, returns null, meaning no change.
        if (subtitleToSelect == getActiveSubtitleTrack()) {
            return null
        }

        selectTrackInternal(subtitleToSelect, parametersBuilder) ?: return null

        // The forced subtitle plays while the caller is told subtitles are off.
        return if (shouldOverride) {
            offSubtitle
        } else {
            subtitleToSelect
        }
    }

    private fun findPolicySubtitleTrack(audioTrack: Track): Track? {
        // First tries a subtitle matching the policy's language. Failing that, it takes the first
        // non-off subtitle track of any language.
        val policyTrack = getSubtitlePolicyForAudio(audioTrack.language)
        if (policyTrack != null) {
            // Look for an exact match
            TrackUtils.findMatchingTrack(
                localizationService,
                selectableTracks,
                C.TRACK_TYPE_TEXT,
                policyTrack.subtitle
            )
                ?.let { return it }

            // Look for an available subtitle track
            selectableTracks
                .filter { it.isSubtitle() && !it.isOff() }
                .firstOrNull()
                ?.let { return it }
        }
        return null
    }

    private fun findForcedSubtitleTrack(audioTrack: Track): Track? {
        // Find a matching subtitle track for the current audio track (by exact language match)
        forcedSubtitleTracks.find { it.language.equalsIgnoreCase(audioTrack.language) }?.let {
            return it
        }

        // If no exact match, try matching by language via localization service
        forcedSubtitleTracks.find {
            localizationService.isMatch(it.language, audioTrack.language)
        }?.let {
            return it
        }
        return null
    }

    fun selectTrackInternal(
        track: Track,
        parametersBuilder: Parameters.Builder,
    ): Track? {
        // Before tracks are mapped, this returns null and leaves the builder unchanged.
        val currentMappedTrackInfo = currentMappedTrackInfo ?: return null

        // Find the renderer for this track type

        val rendererIndex = findRendererIndex(track.trackType)
        if (rendererIndex < 0) {
            return null
        }

        val trackGroups = currentMappedTrackInfo.getTrackGroups(rendererIndex)
        val groupIndex = findGroupIndex(track, trackGroups)

        // Set the track override
        parametersBuilder.setRendererDisabled(
            rendererIndex,
            track.isOff() && (track.isAudio() || groupIndex < 0)
        )

        if (groupIndex >= 0) {
            // The override selects track 0 of the matched group and replaces any earlier override
            // of the same type.
            parametersBuilder.setOverrideForType(
                TrackSelectionOverride(trackGroups[groupIndex], 0)
            )
        } else {
            // Track not found in groups so clear overrides
            parametersBuilder.clearOverridesOfType(track.trackType)
        }

        return track
    }

    private fun findGroupIndex(
        track: Track,
        trackGroups: TrackGroupArray
    ): Int {
        // Each group is converted by trackBuilder and compared ignoring the selected flag. The
        // first match gives the index, and -1 means no group matched.
        for (i in 0 until trackGroups.length) {
            val group = trackGroups[i]
            // Check if this group matches the track
            group.let {
                val media3Track = trackBuilder.buildFromMedia3Track(it, false)
                if (track.matchesIgnoringSelected(media3Track)) {
                    return i
                }
            }
        }
        return -1
    }

    private fun findRendererIndex(trackType: Int): Int {
        val mappedTrackInfo = currentMappedTrackInfo ?: return -1

        for (i in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(i)
            // Renderers with no track groups are skipped, so the first renderer of the given type
            // that has tracks is used. The result is -1 if there is none.
            if (trackGroups.length == 0) continue

            if (mappedTrackInfo.getRendererType(i) == trackType) {
                return i
            }
        }

        return -1
    }
}
