/*
 * Checks that TvTrackSelectionAdapter puts each Track's name into a row and shows the check view
 * only on the selected track. The test runs under Robolectric with the television qualifier. It
 * builds a real RecyclerView inside an activity and lays it out by hand, so view holders exist. It
 * then clicks the second row, lays out again so the rebound rows show the new choice, and compares
 * the listener's record, the adapter's selected index and both check views.
 */
package com.alletec.doris.ui.view.dialog.tv

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.media3.common.C
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alletec.doris.entity.Track
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvTrackSelectionTest {

    /**
     * Makes an audio Track in which only the id, name and selected flag vary; the language and the
     * two false flags are the same for every row.
     */
    private fun audio(id: String, name: String, selected: Boolean) =
        Track(C.TRACK_TYPE_AUDIO, id, "en", name, false, false, selected)

    @Test
    fun rowsShowTrackNamesAndTheCheckFollowsTheChosenTrack() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = TvTrackSelectionAdapter(activity)
        // Each onTrackSelected call appends the chosen track's name, so the test can check both
        // which track was chosen and that it was reported only once.
        val chosen = mutableListOf<String?>()
        adapter.trackSelectionListener = object : TvTrackSelectionAdapter.OnTrackSelectionListener {
            override fun onTrackSelected(track: Track) {
                chosen += track.name
            }
        }
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list, 800, 800) })
        adapter.update(listOf(audio("1", "English", true), audio("2", "Commentary", false)))
        // Measure and layout are run by hand because findViewHolderForAdapterPosition finds only
        // holders that have been laid out; without them row() would cast null and throw.
        list.measure(800, 800)
        list.layout(0, 0, 800, 800)

        // Row 0 is the selected English track and row 1 is Commentary, in the order passed to
        // update.
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i) as TvTrackSelectionViewHolder
        assertEquals("English", row(0).textView.text.toString())
        assertEquals("Commentary", row(1).textView.text.toString())
        assertEquals(View.VISIBLE, row(0).checkView.visibility)
        assertEquals(View.GONE, row(1).checkView.visibility)

        row(1).itemView.performClick()
        // A second pass binds the rows again after the click, so the check views read below
        // reflect the new selection.
        list.measure(800, 800)
        list.layout(0, 0, 800, 800)

        assertEquals(listOf<String?>("Commentary"), chosen)
        assertEquals(1, adapter.getSelectedIndex())
        assertEquals(View.GONE, row(0).checkView.visibility)
        assertEquals(View.VISIBLE, row(1).checkView.visibility)
    }
}
