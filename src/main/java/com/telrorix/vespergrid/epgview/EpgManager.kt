package com.telrorix.vespergrid.epgview

import android.content.Context
import com.telrorix.vespergrid.epgview.utils.Utils
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.Collections
import java.util.WeakHashMap

/**
 * Keeps every row of the grid at one horizontal offset, [scrollX] pixels from the grid's
 * [startTime] (negative in right-to-left layouts, where later times lie to the left), and holds
 * the clock the rows mark the airing program by.
 */
class EpgManager(private val clock: () -> Long = System::currentTimeMillis) {
    interface OnScrollListener {
        fun onScrollByX(dx: Int)
        fun onScrollToX(x: Int)
    }

    var scrollX: Int = 0
        private set
    /** The listener whose own scroll is being passed on; it must not be moved again. */
    var scrollTriggeredBy: Any? = null
    var startTime: Long = 0L
    var endTime: Long = 0L

    val currentTime: Long get() = clock()
    val currentTimeState = MutableStateFlow(clock())

    // Rows are recycled and dropped by RecyclerView without notice, so they are held weakly.
    private val listeners: MutableSet<OnScrollListener> = Collections.newSetFromMap(WeakHashMap())

    fun addScrollListener(listener: OnScrollListener) {
        listeners.add(listener)
    }

    fun onScrolled(dx: Int) {
        scrollX += dx
        listeners.toList().forEach { it.onScrollByX(dx) }
    }

    fun scrollToX(x: Int) {
        scrollX = x
        listeners.toList().forEach { it.onScrollToX(x) }
    }

    /** Re-reads the clock so rows can move the airing mark. */
    fun tick() {
        currentTimeState.value = clock()
    }

    /**
     * The distance from the grid's start that puts [time] at the leading edge of a viewport
     * [viewportWidth] wide (scrollX is its negative in right-to-left layouts), kept
     * within the grid so that the last part of the window still fills the viewport.
     */
    fun scrollXForTime(context: Context, time: Long, viewportWidth: Int): Int {
        val total = Utils.millisToPx(endTime - startTime, context).toInt()
        val max = maxOf(0, total - viewportWidth)
        return Utils.millisToPx(time - startTime, context).toInt().coerceIn(0, max)
    }

    /** The time at the viewport's leading edge. */
    fun visibleTime(context: Context, rtl: Boolean): Long =
        startTime + Utils.pxToMillis(if (rtl) -scrollX else scrollX, context)
}
