package com.alletec.doris

import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerEvent

/** Receives what a player reports: player events and ad events. */
interface DorisPlayerOutput {
    fun onPlayerEvent(event: DorisPlayerEvent) {}
    fun onAdEvent(event: DorisAdEvent) {}
}
