package com.alletec.doris.internal

import com.alletec.doris.entity.AdType

/**
 * What an ad extension's session asks of the player when the extension hands it over
 * (BaseExtension.Callback.onSessionPrepared): whether the ad breaks, the ad state updates and the
 * ad markers of the session are reported, and which integration owns it.
 */
data class DorisSessionPolicy(
    val reportAdBreaks: Boolean,
    val reportAdUpdates: Boolean,
    val reportAdMarkers: Boolean,
    val adType: AdType?
)
