package com.alletec.doris.entity

/** How far the seek controls jump back and forward, in milliseconds (30 s each unless set). */
data class SeekInterval(
    val seekBackwardIntervalMs: Long = 30_000L,
    val seekForwardIntervalMs: Long = 30_000L,
)
