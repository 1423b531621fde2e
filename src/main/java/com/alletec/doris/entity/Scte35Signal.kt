package com.alletec.doris.entity

/** A SCTE-35 cue read from a live manifest: cue-out (ad break starts) or cue-in (it ends). */
data class Scte35Signal(
    val eventId: String,
    val isCueIn: Boolean,
    val presentationTimesUs: Long,
    val plannedDurationUs: Long
)
