package com.alletec.doris.entity

/** A playback failure as reported to the output: media3's error code and name, and the cause. */
data class DorisPlayerError(val code: Int, val name: String, val exception: Throwable?)
