package com.alletec.doris.common.ad.format

/**
 * What the ad seek bar shows while an ad is playing:
 *
 *   - [OFF] — no ad seek bar.
 *   - [PER_ADVERT] — the position and duration of the current advertisement.
 *   - [TOTAL_AD_BREAK] — the position and duration of the whole ad break, once a positive
 *     break duration is known.
 *
 * Payloads carry [payloadValue] (`"OFF"`, `"ADVERTISEMENT"`, or `"AD_BREAK"`).
 */
enum class AdSeekBarScope(val payloadValue: String) {
    OFF("OFF"),
    PER_ADVERT("ADVERTISEMENT"),
    TOTAL_AD_BREAK("AD_BREAK");

    val isOff: Boolean get() = this == OFF
    val isEnabled: Boolean get() = this != OFF
    val isPerAdvert: Boolean get() = this == PER_ADVERT
    val isTotalAdBreak: Boolean get() = this == TOTAL_AD_BREAK

    /**
     * Resolve the `(position, duration)` the seek bar should render. Returns null for [OFF]
     * (caller hides the bar). For [TOTAL_AD_BREAK] the break position/duration is used when
     * `breakDurationMs` is positive; otherwise, and for [PER_ADVERT], the current ad's
     * `adPositionMs`/`adDurationMs` are used.
     */
    fun resolve(adPositionMs: Long, adDurationMs: Long, breakPositionMs: Long, breakDurationMs: Long): AdBarProgress? {
        if (isOff) return null
        // A break duration of zero or below counts as not yet known, so the bar shows the current
        // ad. Example: breakDurationMs = 0 and adDurationMs = 15000 give
        // AdBarProgress(adPositionMs, 15000).
        if (isTotalAdBreak && breakDurationMs > 0L) {
            return AdBarProgress(breakPositionMs, breakDurationMs)
        }
        return AdBarProgress(adPositionMs, adDurationMs)
    }

    /**
     * from matches payloadValue exactly and is case-sensitive, so "ad_break" or the enum name
     * "PER_ADVERT" both parse to OFF.
     */
    companion object {
        /** Lenient parser: unknown / null falls back to [OFF]. */
        @JvmStatic
        fun from(value: String?): AdSeekBarScope =
            entries.firstOrNull { it.payloadValue == value } ?: OFF
    }
}
