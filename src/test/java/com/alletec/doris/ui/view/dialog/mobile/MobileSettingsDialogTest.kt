/*
 * Exercises the mobile settings dialog built from the view model's tracks and flags. It clicks the
 * dialog's rows, radio buttons and track lists, then checks the texts shown, the checked items and
 * the Output calls. setUp gives two audio tracks with English selected and two subtitle tracks
 * with Deutsch selected, creates the dialog and records every callback in calls. Idling the main
 * looper after each page change lets the new page finish before the next view lookup. The second
 * test covers the live-edge and casting rules that disable or hide speed and quality.
 */
package com.alletec.doris.ui.view.dialog.mobile

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.media3.common.C
import com.alletec.doris.chromecast.CastState
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.Track
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The mobile settings dialog as MobileViewController builds it: create(context, viewModel), then setOutput. */
@RunWith(RobolectricTestRunner::class)
class MobileSettingsDialogTest {

    private val viewModel = DorisViewModel()
    private val calls = mutableListOf<String>()
    private lateinit var dialog: MobileSettingsDialog

    /**
     * Builds a track in which only type, id, name and the selected flag vary.
     */
    private fun track(type: Int, id: String, name: String, selected: Boolean) =
        Track(type, id, "en", name, false, false, selected)

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        viewModel.mediaViewModel.setTracks(listOf(
            track(C.TRACK_TYPE_AUDIO, "a1", "English", true),
            track(C.TRACK_TYPE_AUDIO, "a2", "Commentary", false),
            track(C.TRACK_TYPE_TEXT, "t0", "Off", false),
            track(C.TRACK_TYPE_TEXT, "t1", "Deutsch", true),
        ))
        dialog = MobileSettingsDialog.create(activity, viewModel)
        dialog.setOutput(object : ISettingsDialog.Output {
            override fun onShown() { calls += "shown" }
            override fun onDismissed() { calls += "dismissed" }
            override fun onPlaybackSpeedChanged(playbackSpeed: Float) { calls += "speed $playbackSpeed" }
            override fun onAudioTrackSelected(track: Track) { calls += "audio ${track.name}" }
            override fun onSubtitleTrackSelected(track: Track) { calls += "subtitle ${track.name}" }
            override fun onBandwidthPolicyChanged(mode: BandwidthPolicy.Mode) { calls += "quality $mode" }
        })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()

    /**
     * Opens a track list from its row on the main page and returns the list once the page has
     * switched.
     */
    private fun openTrackList(rowId: Int): ListView {
        dialog.findViewById<View>(rowId).performClick()
        idle()
        return dialog.findViewById(R.id.list_tracks)
    }

    @Test
    fun listsTracksAndQualityAndSendsWhatIsChosen() {
        dialog.show()
        idle()
        // Checking the current speed's button reports that speed again.
        assertEquals("shown", calls.first())
        // The assertions below count only the calls made after the dialog was shown.
        calls.clear()
        // The row values show the selected audio name, the selected subtitle name and the quality
        // mode.
        assertEquals("English", text(R.id.text_commentary_value))
        assertEquals("Deutsch", text(R.id.text_subtitle_value))
        assertEquals("Auto", text(R.id.text_playback_quality_value))

        // Choosing fast sets 1.5, which is both reported and written to the view model.
        dialog.findViewById<RadioButton>(R.id.radio_playback_speed_fast).performClick()

        val audio = openTrackList(R.id.setting_commentary)
        assertEquals("Audio", text(R.id.text_list_title))
        // The tracks and the footer; the selected track is checked.
        assertEquals(3, audio.adapter.count)
        // Position 0 is English, the selected track.
        assertEquals(0, audio.checkedItemPosition)
        val row = audio.adapter.getView(1, null, audio) as CheckedTextView
        assertEquals("Commentary", row.text.toString())
        // Clicking Commentary reports it as the chosen audio track.
        audio.performItemClick(row, 1, 1)
        // The footer is no track: nothing is sent for it.
        audio.performItemClick(null, 2, 2)

        // Back returns to the main page, where the subtitle row can be found.
        dialog.findViewById<View>(R.id.button_back).performClick()
        idle()
        val subtitles = openTrackList(R.id.setting_subtitle)
        // Deutsch at position 1 is checked; clicking position 0 picks Off.
        assertEquals(1, subtitles.checkedItemPosition)
        subtitles.performItemClick(null, 0, 0)

        dialog.findViewById<View>(R.id.button_back).performClick()
        idle()
        dialog.findViewById<View>(R.id.setting_playback_quality).performClick()
        idle()
        // Auto is checked at first; picking the low row moves the check there, and it is reported
        // as DATA_SAVER.
        assertEquals(true, dialog.findViewById<CheckedTextView>(R.id.setting_quality_auto).isChecked)
        dialog.findViewById<View>(R.id.setting_quality_low_container).performClick()
        assertEquals(true, dialog.findViewById<CheckedTextView>(R.id.setting_quality_low).isChecked)
        assertEquals(false, dialog.findViewById<CheckedTextView>(R.id.setting_quality_auto).isChecked)

        dialog.dismiss()
        // The second dismiss adds no second dismissed call.
        dialog.dismiss()
        // Each rebuilt main page reports its checked speed again; the choices come once each.
        assertEquals("speed 1.5", calls.first())
        assertEquals(
            listOf("audio Commentary", "subtitle Off", "quality DATA_SAVER", "dismissed"),
            calls.filterNot { it.startsWith("speed") }
        )
        assertEquals(1.5f, viewModel.mediaViewModel.playbackSpeed)
    }

    @Test
    fun whileCastingSpeedAndQualityAreHiddenAndAtTheLiveEdgeFastFallsBackToNormal() {
        // Speed 1.5 is set before showing, as if fast had already been chosen.
        viewModel.mediaViewModel.playbackSpeed = 1.5f
        dialog.show()
        idle()
        // At the live edge, fast is disabled, the speed falls back to 1.0 in the view model, and
        // 1.0 is reported.
        dialog.setIsOnLiveEdge(true)
        assertEquals(1.0f, viewModel.mediaViewModel.playbackSpeed)
        assertEquals(false, dialog.findViewById<View>(R.id.radio_playback_speed_fast).isEnabled)
        assertEquals("speed 1.0", calls.last())

        // The cast state is read when the dialog is shown again; it hides speed and quality but
        // keeps subtitles.
        viewModel.castStateViewModel.castState = CastState.PLAYING
        dialog.dismiss()
        dialog.show()
        idle()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.container_playback_speed).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.container_playback_quality).visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.container_subtitle).visibility)
    }
}
