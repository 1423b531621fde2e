package com.alletec.doris.sdk.beacon

/**
 * One heartbeat of a playback, as the beacon endpoint takes it: what is played (cid) since when,
 * by which player session (uuid), how far (progress in seconds, none for live), FIRST / LAST or
 * nothing in between, and where it was started from.
 */
data class BeaconPayload(
    val action: String?,
    val startedAt: Long,
    val cid: String,
    val uuid: String,
    val progress: Int?,
    val status: String?,
    val contextType: Int,
    val watchContexts: List<Any>?
)
