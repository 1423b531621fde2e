package com.alletec.doris.sdk.beacon

/** A collection a playback came through, as the beacon endpoint takes it (type in capitals). */
data class BeaconWatchContext(
    val id: String?,
    val type: String?,
)
