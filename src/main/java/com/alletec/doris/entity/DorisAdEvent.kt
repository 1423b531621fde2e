/*
 * Defines the ad events that the ad extensions pass to the player output, plus the payload types
 * they carry. The events form a sealed hierarchy, so a Kotlin when over them can be exhaustive,
 * and any new subclass must be handled there. Each event instance is built first and then stamped
 * through its mutable fields. Payloads are data classes compared by value; DorisAdMarkers
 * overrides equality so that its arrays compare by content.
 */
package com.alletec.doris.entity

import com.alletec.doris.common.ad.sdk.AdvertNonLinearClip

/** Ad events sent to DorisPlayerOutput.onAdEvent. The extension that raises one stamps its type. */
sealed class DorisAdEvent {
    /**
     * All three stamp fields start null and are set on the instance after construction, so a
     * consumer must allow for null on any of them.
     */
    var adType: AdType? = null
    var adProvider: AdProvider? = null
    var streamId: String? = null

    /** Events about one ad, carrying its ids. */
    abstract class AdIdsEvent(val adIds: DorisAdIds?) : DorisAdEvent()

    class AdLoading : DorisAdEvent()
    class AdLoaded @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    /**
     * This class declares its own adIds instead of extending AdIdsEvent, so a check for AdIdsEvent
     * does not match it; AdBreakEnded, AdPaused, AdResumed and Error are built the same way.
     */
    class AdBreakStarted @JvmOverloads constructor(
        val adIds: DorisAdIds? = null,
        val adInfo: DorisAdInfo? = null
    ) : DorisAdEvent()
    class AdBreakEnded @JvmOverloads constructor(val adIds: DorisAdIds? = null) : DorisAdEvent()
    /**
     * The ids are taken from adInfo, so a null adInfo gives null adIds; separate ids cannot be
     * passed.
     */
    class AdStarted(val adInfo: DorisAdInfo?) : AdIdsEvent(adInfo?.adIds)
    class AdEnded @JvmOverloads constructor(
        adIds: DorisAdIds? = null,
        val indexInfo: DorisAdIndexInfo? = null
    ) : AdIdsEvent(adIds)
    class AdProgress(val progress: DorisAdProgress) : DorisAdEvent()
    class AdFirstQuartile @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdMidpoint @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdThirdQuartile @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdPaused @JvmOverloads constructor(val adIds: DorisAdIds? = null) : DorisAdEvent()
    class AdResumed @JvmOverloads constructor(val adIds: DorisAdIds? = null) : DorisAdEvent()
    class AdSkipped @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdClicked @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdTapped @JvmOverloads constructor(adIds: DorisAdIds? = null) : AdIdsEvent(adIds)
    class AdChoicesClicked(val info: DorisAdChoicesInfo) : DorisAdEvent()
    /**
     * The exception is required, and adIds defaults to null.
     */
    class Error @JvmOverloads constructor(val error: Exception, val adIds: DorisAdIds? = null) : DorisAdEvent()
    class AdMarkersChanged(val adMarkers: DorisAdMarkers) : DorisAdEvent()
    class AdNonLinearClipsChanged(val nonLinearClips: List<AdvertNonLinearClip>?) : DorisAdEvent()
    class Unknown : DorisAdEvent()
}

/**
 * Any of the three ids may be null, and two instances holding equal ids compare equal.
 */
data class DorisAdIds(val adId: String?, val creativeId: String?, val adUniversalId: String?)

/** The "why this ad" icon the viewer tapped: what to show for it (the image's size in px, 0 when unknown). */
data class DorisAdChoicesInfo(
    val imageUrl: String?,
    val altText: String?,
    val clickThroughUrl: String?,
    val width: Int = 0,
    val height: Int = 0,
)

data class DorisAdIndexInfo(val adIndexInBreak: Int, val adCountInBreak: Int)

data class DorisAdOverlayInfo(
    val skipOffsetMs: Long,
    val clickThroughUrl: String?,
    val indexInfo: DorisAdIndexInfo?
)

data class DorisAdInfo(
    val adType: AdType?,
    val adProvider: AdProvider,
    val adIds: DorisAdIds?,
    val title: String?,
    val description: String?,
    val durationMs: Long,
    val adSystem: String?,
    val advertiserName: String?,
    val clickThroughUrl: String?,
    val overlayInfo: DorisAdOverlayInfo?
)

data class DorisAdProgress(
    val positionMs: Long,
    val durationMs: Long,
    val breakPositionMs: Long,
    val breakDurationMs: Long
) {
    /** The position within the ad playing, as the ad countdowns read it. */
    val adProgress: Long get() = positionMs
}

/** Where the ad breaks sit on the seek bar, and which were played. */
data class DorisAdMarkers(val adGroupTimesMs: LongArray, val playedAdGroups: BooleanArray?) {
    /**
     * Overridden because a data class compares array properties by reference: with the generated
     * equals, two DorisAdMarkers(longArrayOf(0, 30000), null) built from separate arrays would
     * differ. contentEquals also treats two null playedAdGroups as equal.
     */
    override fun equals(other: Any?): Boolean =
        other is DorisAdMarkers && adGroupTimesMs.contentEquals(other.adGroupTimesMs) &&
            playedAdGroups.contentEquals(other.playedAdGroups)

    /**
     * Kept consistent with equals by hashing contents; a null playedAdGroups contributes 0.
     */
    override fun hashCode(): Int = 31 * adGroupTimesMs.contentHashCode() + playedAdGroups.contentHashCode()
}
