package com.telrorix.vespergrid.epgview.data

/**
 * What the grid shows between [startTime] and [endTime] (epoch millis). Every channel's programs
 * are laid end to end from [startTime], so the same x offset is the same time in every row.
 */
data class EpgData(
    val startTime: Long,
    val endTime: Long,
    val channels: List<EpgChannel>,
) {
    /**
     * Channels without a category come first, then each category's title followed by its
     * channels, categories in the order they first appear. Channel order within a group is kept.
     */
    fun buildSortedCategoriesAndChannelsItems(): List<Any> {
        val items = ArrayList<Any>()
        items.addAll(channels.filter { it.category == null })
        channels.mapNotNull { it.category }.distinct().forEach { category ->
            items.add(EpgCategory(category))
            items.addAll(channels.filter { it.category == category })
        }
        return items
    }

    data class EpgChannel(
        val id: Int,
        val name: String,
        val imageUrl: String?,
        val isFavourite: Boolean,
        val isLocked: Boolean,
        val category: String?,
        val programs: List<EpgProgram>,
    ) {
        /** Set once the logo fails to load, so later binds show the name instead. */
        var imageLoadError: Boolean = false
    }

    data class EpgCategory(val title: String)

    /**
     * [millisForWidth] is the part of the program inside the grid's window, which sets its width.
     * [isEmpty] fills a gap with no program; [isPlaceholder] stands for a channel whose programs
     * are not known yet.
     */
    data class EpgProgram(
        val id: Long,
        val title: String,
        val startTime: Long,
        val endTime: Long,
        val millisForWidth: Long,
        val isEmpty: Boolean = false,
        val isPlaceholder: Boolean = false,
        val rating: String? = null,
    )

    companion object {
        /**
         * Lays a channel's programs out over [startTime, endTime): programs are sorted by start,
         * cut to the window (and to the end of the one before, where they overlap), programs
         * wholly outside are dropped, and gaps become empty programs (ids below zero, stable for
         * the same gap). Null programs (not known yet) give one placeholder over the window.
         */
        fun layOutRow(programs: List<EpgProgram>?, startTime: Long, endTime: Long): List<EpgProgram> {
            if (programs == null) {
                return listOf(EpgProgram(-startTime - 1, "", startTime, endTime, endTime - startTime, isPlaceholder = true))
            }
            val row = ArrayList<EpgProgram>()
            var cursor = startTime
            for (program in programs.sortedBy { it.startTime }) {
                val from = maxOf(program.startTime, cursor)
                val to = minOf(program.endTime, endTime)
                if (to <= from) continue
                if (from > cursor) row.add(emptyProgram(cursor, from))
                row.add(program.copy(millisForWidth = to - from))
                cursor = to
            }
            if (cursor < endTime) row.add(emptyProgram(cursor, endTime))
            return row
        }

        private fun emptyProgram(from: Long, to: Long) =
            EpgProgram(-from - 1, "", from, to, to - from, isEmpty = true)
    }
}
