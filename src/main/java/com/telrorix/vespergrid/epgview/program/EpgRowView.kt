/*
 * Shows one channel's programs as a horizontal RecyclerView whose item widths come from each
 * program's duration, and keeps its horizontal position in step with other rows through a shared
 * EpgManager. When the user scrolls this row, it marks itself as epgManager.scrollTriggeredBy
 * while it forwards dx, and its onScrollByX and onScrollToX callbacks ignore calls while that mark
 * names this row. EpgProgramAdapter binds each program, tracks which one is airing now, and
 * rebinds the old and new "now" items on each tick of the manager's time flow. setEpgManager and
 * setEpgViewConfig must be called before the row is attached or its items are created, because
 * both fields are lateinit.
 */
package com.telrorix.vespergrid.epgview.program

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrorix.vespergrid.EpgViewConfig
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.EpgManager
import com.telrorix.vespergrid.epgview.EpgView
import com.telrorix.vespergrid.epgview.data.EpgData.EpgChannel
import com.telrorix.vespergrid.epgview.data.EpgData.EpgProgram
import com.telrorix.vespergrid.epgview.data.EpgProgramDiffCallback
import com.telrorix.vespergrid.epgview.utils.Utils
import com.telrorix.vespergrid.epgview.utils.disableReadPositionForAccessibility
import com.telrorix.vespergrid.epgview.utils.getViewScope
import com.telrorix.vespergrid.epgview.utils.isRtl
import com.telrorix.vespergrid.epgview.utils.setAccessibilityClickable
import com.telrorix.vespergrid.epgview.utils.updateAccessibility
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The row registers itself as an EpgManager.OnScrollListener in setEpgManager, so the manager can
 * move it by a delta or to an absolute x.
 */
class EpgRowView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs),
    EpgManager.OnScrollListener {
    /**
     * The layout is horizontal and not reversed; right-to-left rows are handled by copying
     * layoutDirection to items and by negating x in onScrollToX.
     */
    private val linearLayoutManager = object : LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {}
    /**
     * This is read in onCreateViewHolder and onViewAttachedToWindow, so setEpgViewConfig must run
     * before the adapter creates or attaches any holder.
     */
    private lateinit var epgViewConfig: EpgViewConfig

    var onItemClickListener: EpgView.OnItemClickedListener? = null
    private var programAdapter: EpgProgramAdapter? = null
    /**
     * This is read on attach, on scroll and on bind, so setEpgManager must run before any of these
     * happen.
     */
    private lateinit var epgManager: EpgManager

    private val scrollListener = object : OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (!isInEditMode) {
                // A row claims the trigger only when no scroll is in progress. When another row's
                // forwarded dx makes this row call scrollBy, onScrolled fires here too, but the
                // mark is already set, so that scroll is not forwarded again and no loop forms.
                if (epgManager.scrollTriggeredBy == null) {
                    epgManager.scrollTriggeredBy = this@EpgRowView
                    epgManager.onScrolled(dx)
                    // The mark must be cleared after forwarding, or every later user scroll on any
                    // row would be ignored.
                    epgManager.scrollTriggeredBy = null
                }
            }
        }
    }

    init {
        layoutManager = linearLayoutManager
        // We can set fixed size for this custom RecyclerView as its size shouldn't depend
        // on the size of its items.
        setHasFixedSize(true)
        setItemViewCacheSize(4)
        disableReadPositionForAccessibility()
    }

    internal fun setEpgManager(manager: EpgManager) {
        this.epgManager = manager
        manager.addScrollListener(this)
    }

    fun setChannelInfo(channel: EpgChannel) {
        contentDescription = channel.name
    }

    fun setPrograms(programs: List<EpgProgram>) {
        // This replaces the adapter outright; updatePrograms does nothing until this has run once.
        programAdapter = EpgProgramAdapter(programs).also { adapter = it }
    }

    fun updatePrograms(newPrograms: List<EpgProgram>) {
        val adapter = programAdapter ?: return

        val diffResult =
            DiffUtil.calculateDiff(EpgProgramDiffCallback(adapter.programs, newPrograms))

        adapter.programs = newPrograms
        diffResult.dispatchUpdatesTo(adapter)
    }

    fun setEpgViewConfig(epgViewConfig: EpgViewConfig) {
        this.epgViewConfig = epgViewConfig
    }

    /**
     * Moves accessibility focus to the program airing now, else to the first visible usable
     * program, else to the first usable program.
     * Returns false if there is no usable program to focus, true otherwise.
     */
    fun moveAccessibilityFocusToProgramItem(): Boolean {
        val adapter = programAdapter ?: return false
        val currentTime = epgManager.currentTime

        // A program counts as airing when startTime <= now < endTime. For example, at 10:30 a
        // 10:00–11:00 program matches, and at exactly 11:00 only the next program can match.
        val currentProgramPosition = adapter.programs.indexOfFirst { program ->
            !program.isEmpty &&
                    !program.isPlaceholder &&
                    program.startTime <= currentTime &&
                    program.endTime > currentTime
        }.takeIf { it >= 0 }

        val targetPosition = currentProgramPosition
            ?: findFirstVisibleUsableProgramPosition()
            ?: adapter.programs.indexOfFirst { program ->
                !program.isEmpty && !program.isPlaceholder
            }.takeIf { it >= 0 }
            ?: return false

        // Focus is posted so it runs after pending layout. true is returned even if
        // focusProgramItemAt later finds no laid-out view for the position and does nothing.
        post { focusProgramItemAt(targetPosition) }
        return true
    }

    private fun findFirstVisibleUsableProgramPosition(): Int? {
        val firstVisible = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisible = linearLayoutManager.findLastVisibleItemPosition()
        // NO_POSITION is returned when no item views are laid out, for example before the first
        // layout.
        if (firstVisible == NO_POSITION || lastVisible == NO_POSITION) {
            return null
        }

        val adapter = programAdapter ?: return null
        for (position in firstVisible..lastVisible) {
            // getOrNull skips layout positions that lie beyond the current list, such as right
            // after a list update.
            val program = adapter.programs.getOrNull(position) ?: continue
            if (!program.isEmpty && !program.isPlaceholder) {
                return position
            }
        }

        return null
    }

    private fun focusProgramItemAt(position: Int) {
        val holderView = linearLayoutManager.findViewByPosition(position) ?: return
        // The item is made focusable first, because requestFocus has no effect on a view that
        // cannot take focus.
        holderView.isFocusable = true
        holderView.requestFocus()
        holderView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        holderView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        holderView.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
    }

    override fun onScrollByX(dx: Int) {
        // Only scroll with dx when this view did not precipitate the scrolling.
        if (epgManager.scrollTriggeredBy != this) {
            scrollBy(dx, 0)
        }
    }

    override fun onScrollToX(x: Int) {
        // Only scroll to x when this view did not precipitate the scrolling.
        if (epgManager.scrollTriggeredBy != this) {
            programAdapter?.run {
                val position: Int
                val offset: Int
                // For right-to-left layout, x is negated before it is converted. For example, x =
                // 300 is passed as -300. The returned pair is read as an item position and a pixel
                // offset into that item.
                if (this@EpgRowView.isRtl()) {
                    val pair = Utils.getPositionAndOffset(context, programs, -x)
                    position = pair.first
                    offset = pair.second
                } else {
                    val pair = Utils.getPositionAndOffset(context, programs, x)
                    position = pair.first
                    offset = pair.second
                }
                // The offset is negated so the target item starts that many pixels before the
                // row's start edge, which leaves the requested x at the edge.
                linearLayoutManager.scrollToPositionWithOffset(position, -offset)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Each emission of the manager's time state re-checks which program is airing. The
            // collection is skipped in the layout preview, where epgManager is never set.
            epgManager.currentTimeState
                .onEach {
                    programAdapter?.refreshNowBroadcastUi()
                }.launchIn(getViewScope())
        }
        // The listener is added on attach and removed on detach, so a detached row does not
        // forward scrolls to the manager.
        addOnScrollListener(scrollListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnScrollListener(scrollListener)
    }

    /**
     * The adapter is an inner class so it can read epgManager, epgViewConfig, layoutDirection and
     * onItemClickListener from the row.
     */
    inner class EpgProgramAdapter(var programs: List<EpgProgram>) : RecyclerView.Adapter<EpgProgramViewHolder>() {
        private var nowBroadcastProgram: EpgProgram? = null

        init {
            // Stable ids come from EpgProgram.id, so each id must be unique within a row's list.
            @Suppress("LeakingThis")
            setHasStableIds(true)
        }

        override fun getItemViewType(position: Int): Int {
            return ITEM_VIEW_TYPE_PROGRAMS
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): EpgProgramViewHolder {
            val epgProgramView = LayoutInflater.from(parent.context).inflate(R.layout.item_epg_program, parent, false) as EpgProgramView
            // The item copies the row's direction so its content mirrors with the row;
            // onBindViewHolder copies it again for recycled views.
            epgProgramView.layoutDirection = this@EpgRowView.layoutDirection
            epgProgramView.setEpgViewConfig(epgViewConfig)
            return EpgProgramViewHolder(epgProgramView)
        }

        override fun onBindViewHolder(holder: EpgProgramViewHolder, position: Int) {
            holder.itemView.layoutDirection = this@EpgRowView.layoutDirection
            val program = programs[position]
            val currentTime = epgManager.currentTime
            val isNow = (program.startTime <= currentTime) && (program.endTime > currentTime)
            if (isNow) {
                // The last bound airing program is remembered so refreshNowBroadcastUi can rebind
                // it once it stops airing.
                nowBroadcastProgram = program
            }
            holder.programView.setProgram(program, isNow)
            holder.itemView.setOnClickListener {
                onItemClickListener?.onItemClicked(program)
            }
            holder.itemView.layoutParams.width =
                Utils.millisToPx(program.millisForWidth, holder.itemView.context).toInt()
            holder.programView.updateAccessibility(false) {
                contentDescription = holder.programView.createAccessibilityText()
                setAccessibilityClickable(!program.isEmpty && !program.isPlaceholder)
            }
        }

        override fun onViewAttachedToWindow(holder: EpgProgramViewHolder) {
            // Each attach launches collectors in the holder's view scope, so changes to the play
            // icon, playback, colours or time format reach items already on screen.
            val viewScope = holder.itemView.getViewScope()
            with(epgViewConfig) {
                showPlayIconState.onEach {
                    // This reads isNowBroadcast and isEmpty from the view, which relies on
                    // setProgram having already run during bind.
                    holder.programView.showPlayIcon = it.showPlayIcon(isNow = holder.programView.isNowBroadcast, isEmpty = holder.programView.isEmpty)
                }.launchIn(viewScope)
                programPlaybackEnabledState.onEach {
                    holder.programView.setProgramPlaybackEnabled(isEnabled = it && !holder.programView.isEmpty)
                }.launchIn(viewScope)
                primaryColorState.onEach {
                    holder.programView.primaryColor = it
                }.launchIn(viewScope)
                liveNowColorState.onEach {
                    holder.programView.liveNowColor = it
                }.launchIn(viewScope)
                is24HourFormatState.onEach {
                    holder.programView.updateText(is24HourFormat = it)
                }.launchIn(viewScope)
            }
        }

        override fun getItemCount(): Int {
            return programs.size
        }

        override fun getItemId(position: Int): Long {
            return programs[position].id
        }

        fun refreshNowBroadcastUi() {
            val previousProgram = nowBroadcastProgram
            val currentTime = epgManager.currentTime
            // For example, if 10:00–11:00 was airing and the time reaches 11:00, the 11:00–12:00
            // program is found, and both its item and the old one are rebound.
            val currentNowProgram = programs.firstOrNull {
                it.startTime <= currentTime && it.endTime > currentTime
            }

            // Nothing changes when no program covers the current time, for example in a gap, or
            // when the airing program is the same one as before.
            if (currentNowProgram == null || currentNowProgram == nowBroadcastProgram) return

            nowBroadcastProgram = currentNowProgram
            previousProgram?.let { prev ->
                val oldIndex = programs.indexOf(prev)
                if (oldIndex >= 0) {
                    notifyItemChanged(oldIndex)
                }
            }
            notifyItemChanged(programs.indexOf(currentNowProgram))
        }
    }

    class EpgProgramViewHolder(val programView: EpgProgramView) : RecyclerView.ViewHolder(programView)

    companion object {
        /**
         * The adapter has one view type, so every item inflates item_epg_program.
         */
        const val ITEM_VIEW_TYPE_PROGRAMS = 100
        private const val ACCESSIBILITY_FAST_SCROLL_MIN_DX = 500
        private const val ACCESSIBILITY_SCROLL_OFFSET = 100
    }
}
