package com.alletec.doris.entity

/** How far the rewind and forward controls seek, in ms. */
data class SeekInterval(val seekBackwardIntervalMs: Long, val seekForwardIntervalMs: Long)
