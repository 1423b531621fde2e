package com.telrorix.vespergrid.epgview.utils

import android.content.Context
import com.telrorix.vespergrid.R
import com.telrorix.vespergrid.epgview.data.EpgData.EpgProgram

object Utils {
    private const val MILLIS_PER_MINUTE = 60_000f

    /** Horizontal pixels for a span of time: R.dimen.epg_width_one_min is one minute's width. */
    fun millisToPx(millis: Long, context: Context): Float =
        millis / MILLIS_PER_MINUTE * context.resources.getDimension(R.dimen.epg_width_one_min)

    fun pxToMillis(px: Int, context: Context): Long =
        (px / context.resources.getDimension(R.dimen.epg_width_one_min) * MILLIS_PER_MINUTE).toLong()

    /**
     * Maps a horizontal offset x in a row to the program that covers it and how far into that
     * program x lies. Widths are summed as the row lays them out (each program's width rounded
     * down on its own). x before the row gives (0, 0); x past its end gives the last program and
     * its full width.
     */
    fun getPositionAndOffset(context: Context, programs: List<EpgProgram>, x: Int): Pair<Int, Int> {
        if (programs.isEmpty() || x <= 0) return Pair(0, 0)
        var start = 0
        programs.forEachIndexed { index, program ->
            val width = millisToPx(program.millisForWidth, context).toInt()
            if (x < start + width) return Pair(index, x - start)
            start += width
        }
        val lastWidth = millisToPx(programs.last().millisForWidth, context).toInt()
        return Pair(programs.lastIndex, lastWidth)
    }
}
