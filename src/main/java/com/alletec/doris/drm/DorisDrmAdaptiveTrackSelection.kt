package com.alletec.doris.drm

import androidx.annotation.OptIn
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Log
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.google.common.collect.ImmutableList

/**
 * An adaptive track selection that only selects formats within the maximum video size
 * configured on its [Factory].
 */
class DorisDrmAdaptiveTrackSelection private constructor(
    private val factory: Factory,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    bandwidthMeter: BandwidthMeter,
    adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>,
) : AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    /* minDurationForQualityIncreaseMs = */ 25000L,
    /* maxDurationForQualityDecreaseMs = */ 50000L,
    /* minDurationToRetainAfterDiscardMs = */ 25000L,
    /* maxWidthToDiscard = */ 1279,
    /* maxHeightToDiscard = */ 719,
    /* bandwidthFraction = */ 0.7f,
    /* bufferedFractionToLiveEdgeForQualityIncrease = */ 0.75f,
    adaptationCheckpoints,
    Clock.DEFAULT,
) {

    companion object {
        private const val TAG = "DorisDrmAdaptiveTrack"
    }

    /**
     * Registration follows super.enable() and removal follows super.disable(), so the factory's
     * list holds only selections that are currently enabled.
     */
    override fun enable() {
        super.enable()
        factory.onSelectionEnabled(this)
    }

    override fun disable() {
        super.disable()
        factory.onSelectionDisabled(this)
    }

    /**
     * The base bitrate check must pass first, and the size limit is added on top. The limit is
     * read from the factory on every call, so a new setMaxAllowedSize takes effect at the next
     * evaluation without recreating the selection.
     */
    override fun canSelectFormat(format: Format, trackBitrate: Int, effectiveBitrate: Long): Boolean {
        if (!super.canSelectFormat(format, trackBitrate, effectiveBitrate)) return false
        return factory.isFormatWithinAllowedSize(format)
    }

    /**
     * [Factory] that creates [DorisDrmAdaptiveTrackSelection] instances limited to a
     * configurable maximum video size.
     *
     * Keeps track of the currently enabled track selections.
     */
    class Factory : AdaptiveTrackSelection.Factory() {

        /** Maximum allowed video width in pixels. Set to 0 to disable constraint. */
        var maxAllowedWidth: Int = 0
            private set

        /** Maximum allowed video height in pixels. Set to 0 to disable constraint. */
        var maxAllowedHeight: Int = 0
            private set

        /**
         * This list is guarded by its own monitor, not the factory's, so enabling or disabling
         * never contends with size reads and writes.
         */
        private val enabledSelections = mutableListOf<DorisDrmAdaptiveTrackSelection>()

        /** True when a resolution constraint has been set via [setMaxAllowedSize]. */
        val hasConstraint: Boolean
            get() = synchronized(this) { maxAllowedWidth > 0 && maxAllowedHeight > 0 }

        override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>,
        ): AdaptiveTrackSelection {
            return DorisDrmAdaptiveTrackSelection(
                this,
                group,
                tracks,
                type,
                bandwidthMeter,
                adaptationCheckpoints,
            )
        }

        internal fun onSelectionEnabled(selection: DorisDrmAdaptiveTrackSelection) {
            synchronized(enabledSelections) {
                enabledSelections.add(selection)
            }
        }

        internal fun onSelectionDisabled(selection: DorisDrmAdaptiveTrackSelection) {
            synchronized(enabledSelections) {
                enabledSelections.remove(selection)
            }
        }

        /** Returns true if the given format is within the allowed size constraints. */
        fun isFormatWithinAllowedSize(format: Format): Boolean {
            // Width and height are read together under the factory lock, so a concurrent
            // setMaxAllowedSize cannot produce a new width paired with an old height.
            val (platformConstraint, drmConstraint) = synchronized(this) {
                Pair(maxAllowedWidth, maxAllowedHeight)
            }
            val effectiveWidth = platformConstraint
            val effectiveHeight = drmConstraint
            // A zero or negative value on either axis disables the limit entirely. For example,
            // (0, 720) allows every format, which matches hasConstraint being false.
            if (effectiveWidth <= 0 || effectiveHeight <= 0) return true
            // Formats with unknown dimensions, such as Format.NO_VALUE, always pass.
            if (format.width <= 0 || format.height <= 0) return true
            // Both axes must fit. With a 1280x720 limit, 960x540 passes, while 1920x1080 and
            // 1280x1080 are rejected.
            return format.width <= effectiveWidth && format.height <= effectiveHeight
        }

        /**
         * Updates the resolution constraint used by [isFormatWithinAllowedSize].
         *
         * @param maxWidth Maximum allowed video width. Pass 0 to disable.
         * @param maxHeight Maximum allowed video height. Pass 0 to disable.
         */
        @OptIn(UnstableApi::class)
        fun setMaxAllowedSize(maxWidth: Int, maxHeight: Int) {
            synchronized(this) {
                maxAllowedWidth = maxWidth
                maxAllowedHeight = maxHeight
            }
            // The log uses the arguments and runs outside the lock.
            Log.i(TAG, "Max allowed size updated: ${maxWidth}x$maxHeight")
        }

        /** Clears any resolution constraint set by [setMaxAllowedSize]. */
        fun clearConstraints() {
            setMaxAllowedSize(0, 0)
        }
    }
}
