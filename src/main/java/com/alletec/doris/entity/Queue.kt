package com.alletec.doris.entity

/** A play queue: its items and the index of the one playing. */
data class Queue<T : QueueItem>(val items: List<T>, val headIndex: Int) {

    fun hasNext(): Boolean = headIndex >= 0 && headIndex + 1 < items.size

    fun hasPrevious(): Boolean = headIndex > 0 && headIndex - 1 < items.size

    companion object {
        @JvmField
        val EMPTY: Queue<QueueItem> = Queue(emptyList(), -1)
    }
}
