package com.alletec.doris.entity

/**
 * A play queue: its items, the index of the one playing, and whether the platform has more items
 * past either end (further pages to fetch).
 */
data class Queue<T : QueueItem>(
    val items: List<T>,
    var headIndex: Int,
    val hasNextPage: Boolean = false,
    val hasPrevPage: Boolean = false,
) {

    fun hasNext(): Boolean = headIndex >= 0 && headIndex + 1 < items.size

    fun hasPrevious(): Boolean = headIndex > 0 && headIndex - 1 < items.size

    companion object {
        /** Nothing loaded yet: pages on either side may exist, so the first update fetches. */
        @JvmField
        val EMPTY: Queue<QueueItem> = Queue(emptyList(), -1, hasNextPage = true, hasPrevPage = true)
    }
}
