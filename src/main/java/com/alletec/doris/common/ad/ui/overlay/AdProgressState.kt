/*
 * Snapshot of ad playback progress: sequence and count, ad and break times in milliseconds, and
 * skip offset.
 */
package com.alletec.doris.common.ad.ui.overlay

internal data class AdProgressState(
    val sequence: Int,
    val adCount: Int,
    val adPositionMs: Long,
    val adDurationMs: Long,
    val breakPositionMs: Long,
    val breakDurationMs: Long,
    val skipOffsetMs: Long,
)
