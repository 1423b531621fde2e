/*
 * Pairs a playback position with its duration, both in milliseconds, as one immutable value.
 */
package com.alletec.doris.common.ad.format

data class AdBarProgress(val positionMs: Long, val durationMs: Long)
