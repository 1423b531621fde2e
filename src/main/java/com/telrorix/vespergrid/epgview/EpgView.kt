/*
 * Inflates the guide's layout and wires its parts: the vertical channel list gets the shared
 * EpgManager and config, the timeline RecyclerView shows one 30-minute slot per item, and the view
 * registers as a scroll listener so each scroll the manager reports re-aligns the timeline and the
 * time marks. setEpgData records the new window in the manager, resizes the corner to the channel
 * column and scrolls after layout. A ticker posted while attached re-reads the clock each minute.
 * Horizontal positions are distances from startTime, stored negative in right-to-left layouts.
 */
package com.telrorix.vespergrid.epgview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.data.EpgData
import com.telrorix.vespergrid.epgview.program.EpgVerticalView
import com.telrorix.vespergrid.epgview.utils.Utils
import com.telrorix.vespergrid.epgview.utils.dpToPx
import com.telrorix.vespergrid.epgview.utils.isRtl
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The program guide: a day selector, a timeline and one row of programs per channel, all rows
 * scrolled together by [epgManager]. The line marks the current time; the to-now button shows
 * while now is out of view and brings it back.
 */
class EpgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    val epgManager: EpgManager = EpgManager(),
) : FrameLayout(context, attrs), EpgManager.OnScrollListener {

    fun interface OnItemClickedListener {
        fun onItemClicked(program: EpgData.EpgProgram)
    }

    fun interface OnChannelClickedListener {
        fun onChannelClicked(channel: EpgData.EpgChannel)
    }

    fun interface OnChannelLongClickedListener {
        fun onChannelLongClicked(channel: EpgData.EpgChannel)
    }

    /**
     * Defaults come from colour resources; GalrefenGridViewManager's applyConfig overwrites
     * individual values later.
     */
    val epgViewConfig = EpgViewConfig(
        backgroundColor = ContextCompat.getColor(context, R.color.epg_background),
        primaryColor = ContextCompat.getColor(context, R.color.white),
        liveNowColor = ContextCompat.getColor(context, R.color.epg_live_program_background),
    )

    private val verticalView: EpgVerticalView
    private val timelineView: RecyclerView
    private val timelineLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private val timelineAdapter = TimelineAdapter()
    private val cornerView: View
    private val currentTimeIndicator: View
    private val toNowIcon: ImageView
    private val dayText: TextView
    /**
     * False until the first setEpgData: it makes that first data scroll to now, keeps the timeline
     * empty and stops updateTimeMarks from working on an unset window.
     */
    private var hasData = false

    /**
     * Re-posts itself each minute; it is posted on attach and removed on detach, so only an
     * attached view keeps ticking.
     */
    private val ticker = object : Runnable {
        override fun run() {
            epgManager.tick()
            updateTimeMarks()
            postDelayed(this, TICK_MILLIS)
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_epg_view, this, true)
        setBackgroundColor(epgViewConfig.backgroundColor)
        verticalView = findViewById(R.id.epg_vertical_view)
        verticalView.setEpgManager(epgManager)
        verticalView.setEpgViewConfig(epgViewConfig)
        timelineView = findViewById(R.id.epg_timeline_view)
        timelineView.layoutManager = timelineLayoutManager
        timelineView.adapter = timelineAdapter
        // The timeline follows the rows and is not scrolled by touch itself.
        timelineView.setOnTouchListener { _, _ -> true }
        cornerView = findViewById(R.id.epg_corner_view)
        currentTimeIndicator = findViewById(R.id.epg_current_time_indicator)
        toNowIcon = findViewById(R.id.epg_to_now_icon)
        toNowIcon.setOnClickListener { scrollToNow() }
        dayText = findViewById<View>(R.id.epg_day_selector_view).findViewById(R.id.day_text)
        // Steps one day from the time at the leading edge, not from now; scrollToTime then clamps
        // the result to the grid.
        findViewById<View>(R.id.arrow_left).setOnClickListener { scrollToTime(epgManager.visibleTime(context, isRtl()) - DAY_MILLIS) }
        findViewById<View>(R.id.arrow_right).setOnClickListener { scrollToTime(epgManager.visibleTime(context, isRtl()) + DAY_MILLIS) }
        epgManager.addScrollListener(this)
    }

    var onItemClickListener: OnItemClickedListener?
        get() = verticalView.onItemClickListener
        set(value) { verticalView.onItemClickListener = value }
    var onChannelClickListener: OnChannelClickedListener?
        get() = verticalView.onChannelClickListener
        set(value) { verticalView.onChannelClickListener = value }
    var onChannelLongClickListener: OnChannelLongClickedListener?
        get() = verticalView.onChannelLongClickListener
        set(value) { verticalView.onChannelLongClickListener = value }

    /**
     * Shows [epgData]. The first data scrolls to now; later data keeps the time in view, even if
     * the grid's window moved.
     */
    fun setEpgData(epgData: EpgData) {
        // Read before startTime changes, because visibleTime is startTime plus the current scroll,
        // and after the change the same scroll would name a different time.
        val visibleTime = if (hasData) epgManager.visibleTime(context, isRtl()) else null
        epgManager.startTime = epgData.startTime
        epgManager.endTime = epgData.endTime
        hasData = true
        // The corner sits above the channel column, so it takes the configured channel width in
        // pixels.
        cornerView.updateLayoutParams { width = channelWidth() }
        // The slot count depends on the new window, so the whole timeline is rebound.
        timelineAdapter.notifyDataSetChanged()
        verticalView.setEpgData(epgData)
        // Posted so the scroll runs after layout, when verticalView has a width; before it the
        // viewport would be 0 and the clamp would allow the full grid width.
        post { if (visibleTime == null) scrollToNow() else scrollToTime(visibleTime) }
    }

    fun scrollToNow() {
        scrollToTime(epgManager.currentTime)
    }

    /** Puts [time] (epoch millis) at the leading edge of the rows, as far as the grid allows. */
    fun scrollToTime(time: Long) {
        // Cleared because this scroll comes from no row, so no row may be left out when the
        // manager passes it on.
        epgManager.scrollTriggeredBy = null
        // The clamp keeps the grid's end filling the viewport: with a 4800 px grid and an 800 px
        // viewport, a time at 4500 px gives 4000.
        val x = epgManager.scrollXForTime(context, time, viewportWidth())
        epgManager.scrollToX(if (isRtl()) -x else x)
    }

    override fun onScrollByX(dx: Int) {
        updateTimelineScroll()
        updateTimeMarks()
    }

    override fun onScrollToX(x: Int) {
        updateTimelineScroll()
        updateTimeMarks()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post(ticker)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(ticker)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        post { updateTimeMarks() }
    }

    private fun channelWidth(): Int = dpToPx(epgViewConfig.channelWidthState.value)

    /**
     * The rows' width minus the channel column, never negative, and 0 before layout.
     */
    private fun viewportWidth(): Int = maxOf(0, verticalView.width - channelWidth())

    private fun updateTimelineScroll() {
        val slotWidth = Utils.millisToPx(SLOT_MILLIS, context).toInt()
        // A zero slot width would make the division below fail, so the timeline is left where it
        // is.
        if (slotWidth <= 0) return
        val x = if (isRtl()) -epgManager.scrollX else epgManager.scrollX
        // The item index is the whole slots scrolled and the offset the remainder: with 300 px
        // slots and x = 750, item 2 is placed 150 px before the leading edge.
        timelineLayoutManager.scrollToPositionWithOffset(x / slotWidth, -(x % slotWidth))
    }

    /** Moves the now line, shows the to-now button while now is out of view, names the day. */
    private fun updateTimeMarks() {
        if (!hasData) return
        val scrolled = if (isRtl()) -epgManager.scrollX else epgManager.scrollX
        // now's distance from the viewport's leading edge: negative when now lies before the
        // visible part, above the viewport width when after it.
        val nowX = Utils.millisToPx(epgManager.currentTime - epgManager.startTime, context).toInt() - scrolled
        val viewport = viewportWidth()
        // Inclusive at both ends, so the line still shows exactly at either edge.
        val inView = nowX in 0..viewport
        currentTimeIndicator.visibility = if (inView) View.VISIBLE else View.GONE
        val x = (channelWidth() + nowX).toFloat()
        // In right-to-left layouts the position is mirrored from the view's right side less the
        // indicator's width: width 1000, x 300 and a 2 px indicator give 698.
        currentTimeIndicator.translationX = if (isRtl()) width - x - currentTimeIndicator.width else x
        toNowIcon.visibility = if (inView) View.GONE else View.VISIBLE
        // The arrow points back when now lies before the view and forward when it lies after; the
        // icon shows only while now is out of view.
        toNowIcon.setImageResource(if (nowX < 0) R.drawable.icon_back_to_now else R.drawable.icon_forward_to_now)
        // Setting a text lays the view out again, so only a new day is set.
        val day = SimpleDateFormat("EEE d MMM", Locale.getDefault()).format(Date(epgManager.visibleTime(context, isRtl())))
        if (dayText.text.toString() != day) dayText.text = day
    }

    private inner class TimelineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Rounds up so a final partial slot gets its own item: a window of 5 h 10 min gives 11
         * slots.
         */
        override fun getItemCount(): Int =
            if (!hasData) 0 else ((epgManager.endTime - epgManager.startTime + SLOT_MILLIS - 1) / SLOT_MILLIS).toInt()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_epg_time_slot, parent, false)
            ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val slotStart = epgManager.startTime + position * SLOT_MILLIS
            // The last slot is cut at endTime, so its width covers only what remains of the
            // window.
            val slotEnd = minOf(slotStart + SLOT_MILLIS, epgManager.endTime)
            // Width comes from the same millisToPx the rows and the scroll use, so labels line up
            // with programs.
            holder.itemView.layoutParams.width = Utils.millisToPx(slotEnd - slotStart, context).toInt()
            // The format is read at bind time, so a change of is24HourFormat shows on slots bound
            // after it.
            val pattern = if (epgViewConfig.is24HourFormatState.value) "HH:mm" else "h:mm a"
            holder.itemView.findViewById<TextView>(R.id.time).text =
                SimpleDateFormat(pattern, Locale.getDefault()).format(Date(slotStart))
        }
    }

    companion object {
        private const val SLOT_MILLIS = 30 * 60_000L
        private const val DAY_MILLIS = 24 * 60 * 60_000L
        private const val TICK_MILLIS = 60_000L
    }
}
