package com.alletec.doris.entity

/** One entry of a play queue. */
open class QueueItem(val id: String) {
    override fun equals(other: Any?): Boolean = other is QueueItem && other.javaClass == javaClass && other.id == id
    override fun hashCode(): Int = id.hashCode()
}
