/*
 * Shows one program cell. setProgram stores the program and whether it airs now, then redraws the
 * background, title, rating, live dot, play icon and time from them. Gaps and placeholders count
 * as empty, so they get the plain background, no live dot and no time. The play icon needs both
 * showPlayIcon and playbackEnabled, and each setter redraws from the stored pair, so they can be
 * set in either order.
 */
package com.telrorix.vespergrid.epgview.program

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.data.EpgData.EpgProgram
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** One program cell of a row (root of R.layout.item_epg_program). */
class EpgProgramView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * These are looked up in onFinishInflate, so primaryColor, showPlayIcon and setProgram can
     * only be used after inflation.
     */
    private lateinit var titleView: TextView
    private lateinit var timeView: TextView
    private lateinit var ratingView: TextView
    private lateinit var liveDot: ImageView
    private lateinit var livePlayIcon: ImageView

    /**
     * Until a config is set, setProgram leaves showPlayIcon as it was.
     */
    private var epgViewConfig: EpgViewConfig? = null
    private var program: EpgProgram? = null
    /**
     * Kept from the last updateText call, so a later setProgram formats the time the same way.
     */
    private var is24HourFormat = true
    private var playbackEnabled = true

    var isNowBroadcast: Boolean = false
        private set
    /** True for a gap or a placeholder: there is nothing to play. */
    var isEmpty: Boolean = false
        private set
    var showPlayIcon: Boolean = false
        set(value) {
            field = value
            updatePlayIcon()
        }
    var primaryColor: Int = 0
        set(value) {
            field = value
            livePlayIcon.imageTintList = ColorStateList.valueOf(value)
        }
    /** Tints the background of the program airing now. */
    var liveNowColor: Int = 0
        set(value) {
            field = value
            updateBackground()
        }

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.program_title)
        timeView = findViewById(R.id.program_time)
        ratingView = findViewById(R.id.program_rating)
        liveDot = findViewById(R.id.live_dot)
        livePlayIcon = findViewById(R.id.live_play_icon)
    }

    fun setEpgViewConfig(config: EpgViewConfig) {
        epgViewConfig = config
    }

    fun setProgram(program: EpgProgram, isNow: Boolean) {
        this.program = program
        isNowBroadcast = isNow
        isEmpty = program.isEmpty || program.isPlaceholder
        updateBackground()
        titleView.text = program.title
        ratingView.text = program.rating
        ratingView.visibility = if (program.rating.isNullOrEmpty()) View.GONE else View.VISIBLE
        liveDot.visibility = if (isNow && !isEmpty) View.VISIBLE else View.GONE
        epgViewConfig?.let {
            // Reads the current value of the config's play-icon state on every bind, so a change
            // to that state shows on the next bind.
            showPlayIcon = it.showPlayIconState.value.showPlayIcon(isNow, isEmpty)
        }
        updateText(is24HourFormat)
    }

    fun setProgramPlaybackEnabled(isEnabled: Boolean) {
        playbackEnabled = isEnabled
        updatePlayIcon()
    }

    /** Shows the program's start and end time; empty programs show no time. */
    fun updateText(is24HourFormat: Boolean) {
        this.is24HourFormat = is24HourFormat
        val program = program ?: return
        timeView.text = if (isEmpty) "" else {
            // For example "18:30 - 19:15" in 24-hour form, or "6:30 PM - 7:15 PM" otherwise, with
            // the AM/PM text taken from the default locale.
            val format = SimpleDateFormat(if (is24HourFormat) "HH:mm" else "h:mm a", Locale.getDefault())
            "${format.format(Date(program.startTime))} - ${format.format(Date(program.endTime))}"
        }
    }

    /**
     * Joins title, time and rating with commas and leaves out empty parts and a hidden rating; a
     * gap, with empty title and time, gives an empty string.
     */
    fun createAccessibilityText(): CharSequence =
        listOf(titleView.text, timeView.text, ratingView.text.takeIf { ratingView.visibility == View.VISIBLE })
            .filter { !it.isNullOrEmpty() }
            .joinToString(", ")

    private fun updateBackground() {
        val live = isNowBroadcast && !isEmpty
        setBackgroundResource(if (live) R.drawable.background_epg_live_program else R.drawable.background_epg_program)
        // A liveNowColor of 0 keeps the drawable's own colour. Non-live cells get the tint
        // cleared, so a reused cell does not keep the live colour.
        backgroundTintList = if (live && liveNowColor != 0) ColorStateList.valueOf(liveNowColor) else null
    }

    private fun updatePlayIcon() {
        livePlayIcon.visibility = if (showPlayIcon && playbackEnabled) View.VISIBLE else View.GONE
    }
}
