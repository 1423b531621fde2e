package com.alletec.doris.drm.multikey

import androidx.media3.common.C
import java.util.UUID
import kotlin.math.max

/**
 * Immutable data class describing a video resolution tier for DRM multi-key content.
 * @property keyId License key ID.
 * @property width Maximum width (pixels).
 * @property height Maximum height (pixels).
 */
data class ResolutionTier(
    val keyId: UUID,
    val width: Int,
    val height: Int,
) {

    /**
     * Returns a tier for [newKeyId] covering both this tier's resolution and the
     * incoming one. Keeps the tier unchanged when [newKeyId] equals [keyId] and the
     * incoming resolution is not larger.
     *
     * The result carries [newKeyId] and the maximum of both widths and heights.
     *
     * @param newKeyId The key ID whose resolution should inform the expansion.
     * @param newWidth Width of the incoming resolution.
     * @param newHeight Height of the incoming resolution.
     * @return The expanded tier, or `this` when nothing changes.
     */
    fun expandTo(newKeyId: UUID, newWidth: Int, newHeight: Int): ResolutionTier =
        if (newKeyId == keyId && newWidth <= width && newHeight <= height)
            /**
             * The unchanged instance is returned for the same key with no growth. A different key
             * always yields a new tier; for example, EMPTY.expandTo(k, 640, 360) gives k
             * [640x360].
             */
            this else {
            ResolutionTier(
                newKeyId,
                max(width, newWidth),
                max(height, newHeight),
            )
        }

    /** Returns true when this tier has positive width and height. */
    fun isValid(): Boolean = width > 0 && height > 0

    /** Returns true when this tier is valid and strictly larger than [other] in both width and height. */
    fun isStrictlyLargerThan(other: ResolutionTier): Boolean =
        isValid() && width > other.width && height > other.height

    /**
     * This format is what the tier log lines print.
     */
    override fun toString(): String = "$keyId [${width}x$height]"

    /**
     * SIZE_COMPARATOR ignores keyId, so tiers of equal size compare as equal. Example order:
     * 1280x720, 1280x1080, 1920x1080.
     */
    companion object {
        /** Sentinel value for no resolution information. */
        val EMPTY = ResolutionTier(
            keyId = C.UUID_NIL,
            width = 0,
            height = 0,
        )

        /** Comparator ordering tiers by ascending width then height. */
        val SIZE_COMPARATOR: Comparator<ResolutionTier> =
            compareBy<ResolutionTier> { it.width }
                .thenBy { it.height }
    }
}
