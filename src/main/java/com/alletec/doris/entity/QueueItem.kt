package com.alletec.doris.entity

/** One entry of a play queue; entries are the same when their ids are. */
open class QueueItem(
    val id: String,
    val thumbnailUrl: String = "",
    val streamType: String = "VOD",
    val title: String = "",
    val duration: Long = 0L,
) {
    override fun equals(other: Any?): Boolean = other is QueueItem && other.javaClass == javaClass && other.id == id
    override fun hashCode(): Int = id.hashCode()
}
