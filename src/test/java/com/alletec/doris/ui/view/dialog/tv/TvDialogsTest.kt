/*
 * Creates the TV settings, information and ad-choices dialogs over a TV player view in a real
 * activity and checks their panels and Output calls. setUp attaches a DorisCoordinatorLayout that
 * holds the player view. Because that view animates without end, the tests step the looper one
 * task at a time instead of idling it. rowNames turns a track list into names, marking the checked
 * row with " *", so one assert can compare a whole list. The settings test replaces the tracks
 * after the choices are made, to check that the lists follow the player's tracks rather than the
 * clicks.
 */
package com.alletec.doris.ui.view.dialog.tv

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.C
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.entity.Track
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.dialog.shared.IInformationDialog
import com.alletec.doris.ui.view.dialog.shared.ISettingsDialog
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The TV dialogs as TvViewController builds them: create(playerView, viewModel), then setOutput. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvDialogsTest {

    private val viewModel = DorisViewModel()
    private val calls = mutableListOf<String>()
    private lateinit var view: TvPlayerView

    @Before
    fun setUp() {
        viewModel.mediaViewModel.updateVideoType(VideoType.VOD)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = DorisCoordinatorLayout(activity)
        // The player view is built on the root before the root becomes the activity's content.
        view = TvPlayerView(root, viewModel)
        activity.setContentView(root)
    }

    /**
     * Runs the main looper's next task only: the player view animates without end, and running
     * the looper to idle does not return with it attached.
     */
    private fun step() = shadowOf(Looper.getMainLooper()).runOneTask()

    private fun track(type: Int, id: String, name: String, selected: Boolean) =
        Track(type, id, "en", name, false, false, selected)

    /**
     * Measuring and laying out at 800 by 800 creates a view holder for each row, which
     * findViewHolderForAdapterPosition needs; each row is read from its holder's text and check
     * mark.
     */
    private fun rowNames(list: RecyclerView): List<String> {
        list.measure(800, 800)
        list.layout(0, 0, 800, 800)
        return (0 until list.adapter!!.itemCount).map {
            val holder = list.findViewHolderForAdapterPosition(it) as TvTrackSelectionViewHolder
            holder.textView.text.toString() + if (holder.checkView.visibility == View.VISIBLE) " *" else ""
        }
    }

    /**
     * The Output callbacks not overridden here keep the interface's default bodies.
     */
    private fun settingsDialog() = TvSettingsDialog.create(view, viewModel).apply {
        setOutput(object : ISettingsDialog.Output {
            override fun onShown() { calls += "shown" }
            override fun onDismissed() { calls += "dismissed" }
            override fun onAudioTrackSelected(track: Track) { calls += "audio ${track.name}" }
            override fun onSubtitleTrackSelected(track: Track) { calls += "subtitle ${track.name}" }
        })
    }

    @Test
    fun settingsListTheTracksSendTheChosenOneAndFollowTheTracks() {
        viewModel.mediaViewModel.setTracks(listOf(
            track(C.TRACK_TYPE_AUDIO, "a1", "English", true),
            track(C.TRACK_TYPE_AUDIO, "a2", "Commentary", false),
            track(C.TRACK_TYPE_TEXT, "t0", "Off", true),
            track(C.TRACK_TYPE_TEXT, "t1", "Deutsch", false),
        ))
        val dialog = settingsDialog()
        dialog.show()
        assertTrue(dialog.isShowing)
        val panel = dialog.contentView
        assertEquals("Settings", panel.findViewById<TextView>(R.id.tv_settings_title).text.toString())
        val audio = panel.findViewById<RecyclerView>(R.id.tv_settings_audio_list)
        val subtitles = panel.findViewById<RecyclerView>(R.id.tv_settings_subtitle_list)
        // The selected English and Off rows carry the check mark.
        assertEquals(listOf("English *", "Commentary"), rowNames(audio))
        assertEquals(listOf("Off *", "Deutsch"), rowNames(subtitles))

        // Each click reports the chosen track at once, in click order, before the player confirms
        // it.
        subtitles.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        audio.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The player takes the choice and reports new tracks: the lists follow them.
        viewModel.mediaViewModel.setTracks(listOf(
            track(C.TRACK_TYPE_AUDIO, "a1", "English", false),
            track(C.TRACK_TYPE_AUDIO, "a2", "Commentary", true),
            track(C.TRACK_TYPE_TEXT, "t0", "Off", true),
        ))
        // The rows follow the new tracks only after refreshTracks, with Commentary now checked.
        dialog.refreshTracks()
        assertEquals(listOf("English", "Commentary *"), rowNames(audio))
        // A single subtitle track is no choice: that section is hidden.
        assertEquals(View.GONE, subtitles.visibility)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tv_settings_subtitle_title).visibility)

        // After reset and dismiss, the calls end with a single dismissed.
        dialog.reset()
        dialog.dismiss()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("shown", "subtitle Deutsch", "audio Commentary", "dismissed"), calls)
    }

    @Test
    fun settingsStayClosedWhenTheDefaultSettingsViewIsOff() {
        // With this toggle off, show does nothing: the dialog stays closed and onShown is never
        // called.
        viewModel.togglesViewModel.isDefaultSettingsViewEnabled = false
        val dialog = settingsDialog()
        dialog.show()
        assertFalse(dialog.isShowing)
        assertEquals(emptyList<String>(), calls)
    }

    @Test
    fun informationShowsTheContentsMetadata() {
        viewModel.metadataViewModel.title = "The Final"
        viewModel.metadataViewModel.description = "Highlights of the final."
        val dialog = TvInformationDialog.create(view, viewModel)
        dialog.setOutput(object : IInformationDialog.Output {
            override fun onShown() { calls += "shown" }
            override fun onDismissed() { calls += "dismissed" }
        })
        dialog.show()
        val panel = dialog.contentView
        assertEquals("The Final", panel.findViewById<TextView>(R.id.tv_information_title).text.toString())
        assertEquals("Highlights of the final.",
            panel.findViewById<TextView>(R.id.tv_information_description).text.toString())
        // No secondary title was set, so that row is hidden.
        assertEquals(View.GONE, panel.findViewById<View>(R.id.tv_information_secondary_title).visibility)

        dialog.dismiss()
        // Dismissing twice reports dismissed once.
        dialog.dismiss()
        assertEquals(listOf("shown", "dismissed"), calls)
    }

    @Test
    fun adChoicesShowTheAltTextAtTheAdsWidthAndCloseOnTheButton() {
        val dialog = TvAdChoicesDialog.create(view, viewModel)
        dialog.setOutput(object : TvAdChoicesDialog.Output {
            override fun onShown() { calls += "shown" }
            override fun onDismissed() { calls += "dismissed" }
        })
        // The view is measured 1920 wide, so half its width is 960.
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        // This is 240 dp in pixels; a width 100 px above it is used as given.
        val minWidth = ScreenUtils.dpToPx(view.context, 240f)
        val panel = dialog.contentView
        val altText = panel.findViewById<TextView>(R.id.ad_choices_alt)

        // Text and no image: the alt text is shown and the image view is hidden.
        dialog.show(DorisAdChoicesInfo(null, "Why this ad", null, width = minWidth + 100, height = 50))
        assertTrue(dialog.isShowing)
        assertEquals(minWidth + 100, dialog.width)
        assertEquals(View.VISIBLE, altText.visibility)
        assertEquals("Why this ad", altText.text.toString())
        assertEquals(View.GONE, panel.findViewById<View>(R.id.ad_choices_image).visibility)

        // An image that can't be loaded falls back to the alt text; no width means half the screen.
        dialog.show(DorisAdChoicesInfo("file:///no/such/image.png", "About this ad", null))
        // With no width given, the dialog is 1920 / 2 = 960 wide.
        assertEquals(960, dialog.width)
        // The failed image load ends with the alt text shown; the loop steps one task at a time,
        // sleeping between steps, and gives up after 30 s of wall-clock time.
        val deadline = System.currentTimeMillis() + 30_000
        while (altText.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) {
            step()
            Thread.sleep(5)
        }
        assertEquals("About this ad", altText.text.toString())

        // The close button dismisses the dialog.
        panel.findViewById<View>(R.id.ad_choices_close).performClick()
        assertFalse(dialog.isShowing)
        // Showing again while open reports dismissed for the first showing and then shown; the
        // close adds the last dismissed.
        assertEquals(listOf("shown", "dismissed", "shown", "dismissed"), calls)
    }
}
