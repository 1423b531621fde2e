/*
 * Covers track choice at two levels. One test loads a DASH stream into a full ExoDoris and waits
 * for the preferred subtitle to be selected and then switched off. The other tests call
 * DorisSimplerPreferences, DorisSmartPreferences and ExoDorisTrackSelector directly on hand-built
 * Track lists. The audio and text helpers build Track instances whose ids come from the language
 * (and, for text, the captions flag), so two English text tracks that differ only in captions
 * still get distinct ids.
 */
package com.alletec.doris

import androidx.media3.common.C
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.metadata.MetadataRenderer
import androidx.media3.exoplayer.text.TextRenderer
import backend.BackendServer
import com.alletec.doris.drm.DorisDrmAdaptiveTrackSelection
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.SmartSubtitleMapping
import com.alletec.doris.entity.SmartSubtitleMapping.KindType
import com.alletec.doris.entity.SmartSubtitleMapping.SubtitleLanguage
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.entity.SubtitlesPolicy
import com.alletec.doris.entity.Track
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.trackselection.DorisSimplerPreferences
import com.alletec.doris.trackselection.DorisSmartPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.file.Files

/** Track selection: language preferences, smart subtitles and the subtitle policy. */
@RunWith(RobolectricTestRunner::class)
class TrackSelectionTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * One LocalizationService, built from a default Config, is shared by every preference object
     * and the selector.
     */
    private val localization = LocalizationService(LocalizationService.Config())

    private fun audio(language: String, selected: Boolean = false) =
        Track(C.TRACK_TYPE_AUDIO, "a-$language", language, language, false, false, selected)

    /**
     * The captions flag is part of the id, so "t-en-true" and "t-en-false" can sit in the same
     * list.
     */
    private fun text(language: String, captions: Boolean = false, selected: Boolean = false) =
        Track(C.TRACK_TYPE_TEXT, "t-$language-$captions", language, language, captions, false, selected)

    @Test
    fun exoDorisStartsWithThePreferredSubtitleAndTurnsItOff() {
        val catalogue = tmp.newFile("catalogue.json").toPath()
        Files.writeString(catalogue, "{}")
        val backend = BackendServer.start(0, catalogue)
        // A TextRenderer is included so subtitle tracks can actually be enabled. No audio or video
        // renderer is made.
        val renderers = RenderersFactory { handler, _, _, textOutput, metadata ->
            arrayOf<Renderer>(MetadataRenderer(metadata, handler.looper), TextRenderer(textOutput, handler.looper))
        }
        val player = ExoDorisBuilder(RuntimeEnvironment.getApplication()).setRenderersFactory(renderers).build()
        val selected = mutableListOf<Track>()
        player.setOutput(object : DorisPlayerOutput {
            override fun onPlayerEvent(event: DorisPlayerEvent) {
                // Collects only SubtitleTrackSelected events. The test later requires exactly one
                // of them.
                if (event is DorisPlayerEvent.SubtitleTrackSelected) selected.add(event.selectedTrack)
            }
        })
        try {
            // A DASH stream whose subtitles are chunks: media3 1.4's progressive (side-loaded) subtitle periods can
            // trip an internal check when re-enabled after loading, which would fail this test at random.
            player.load(
                SourceBuilder().setUrl("${backend.baseUrl()}/media/4s.mpd").setPreferredTextLanguages(listOf("en")).build(),
                false
            )
            Await.until("en selected") { player.selectedSubtitleTrack?.language == "en" }
            // The subtitle list holds the English track followed by an entry with a null language,
            // which is the off track selected below.
            assertEquals(listOf("en", null), player.tracks.filter { it.isSubtitle }.map { it.language })
            // single() fails if the initial selection fired more than one SubtitleTrackSelected
            // event.
            assertEquals("en", selected.single().language)

            player.selectTrack(player.tracks.single { it.isSubtitle && it.isOff })
            Await.until("subtitles off") { player.selectedSubtitleTrack?.isOff == true }
        } finally {
            // Releasing in finally stops the player and server even when a wait or assertion
            // throws.
            player.release()
            backend.stop()
        }
    }

    @Test
    fun languagePreferencesPickTheFirstAvailableLanguageOnce() {
        // No "de" audio track exists, so the "fr-CA" preference is expected to choose the "fr"
        // track. The "en" text preference is expected to choose "en-GB". Both expectations show
        // that a language matches regardless of its region.
        val prefs = DorisSimplerPreferences(listOf("de", "fr-CA"), listOf("en"), localization)
        val tracks = listOf(audio("en", selected = true), audio("fr"), text("en-GB"), text("es"))

        assertEquals("fr", prefs.getInitialAudioTrack(tracks)?.language)
        assertEquals("en-GB", prefs.getInitialTextTrack(null, tracks)?.language)
        // The preferences apply to the first selection only.
        assertNull(prefs.getInitialAudioTrack(tracks))
        assertNull(prefs.getInitialTextTrack(null, tracks))
    }

    @Test
    fun smartSubtitlesFollowTheAudioLanguageAndLearnFromChoices() {
        // For Spanish audio, the mapping prefers English captions first and then French subtitles.
        val mapping = SmartSubtitleMapping(
            "es", mutableListOf(SubtitleLanguage("en", KindType.CAPTIONS), SubtitleLanguage("fr", KindType.SUBTITLE))
        )
        val prefs = DorisSmartPreferences(null, listOf(mapping), localization)
        val tracks = listOf(audio("es", selected = true), text("fr"), text("en", captions = true), text("en"))

        // Of the two English text tracks, the test expects the captions one (tracks[2]) because
        // the mapping asks for kind CAPTIONS.
        val initial = prefs.getInitialTextTrack(tracks[0], tracks)
        assertEquals("en", initial?.language)
        assertTrue(initial!!.isCaptions)
        // German audio has no mapping, so there is no preferred text track.
        assertNull(prefs.getPreferredTextTrackForAudio(audio("de"), tracks))

        // Choosing French subtitles moves French ahead of English captions for Spanish audio.
        val learnt = prefs.updatePreferredTextLanguages(tracks[1], tracks)!!
        assertEquals(listOf("fr", "en"), learnt.single().preferredSubtitleLanguages.map { it.code })
        assertEquals("fr", prefs.getPreferredTextTrackForAudio(tracks[0], tracks)?.language)
    }

    @Test
    fun subtitlePolicyMatchesTheAudioLanguageIgnoringRegion() {
        // The policy maps audio language to subtitle language: "es" to "en" and "de" to "de".
        val selector = ExoDorisTrackSelector(
            RuntimeEnvironment.getApplication(), DorisDrmAdaptiveTrackSelection.Factory(), localization,
            SubtitlesPolicy.from(mapOf("es" to "en", "de" to "de"))
        )
        // "es-MX" matches the "es" entry because the region is ignored. "fr" has no entry and null
        // gives null.
        assertEquals("en", selector.getSubtitlePolicyForAudio("es-MX")?.subtitle)
        assertNull(selector.getSubtitlePolicyForAudio("fr"))
        assertNull(selector.getSubtitlePolicyForAudio(null))
    }
}
