/*
 * Holds the metadata for one playable item as an immutable value that is built step by step and
 * can travel inside an Android Bundle. Callers set fields on Builder and call build(), which
 * passes each stored value into the constructor in declaration order. toBundle stores a finished
 * instance under one fixed key, and fromBundle reads it back from that same key. Equality and
 * hashing cover all seventeen properties, while toString prints only some of them.
 */
package com.alletec.doris.sourceresolver.data

import android.os.Bundle
import com.alletec.doris.utils.getSerializableCompat
import java.io.Serializable

/**
 * Doris content metadata for playback.
 * Data class holding Doris content properties: id, title, description, BIFS URL,
 * thumbnail URL, live status, duration, annotations, watermarks, skip markers, and broadcast dates.
 */
data class ContentMetadata(
    val id: String?,
    val title: String?,
    val episodeTitle: String?,
    val description: String?,
    val bifsUrl: String?,
    val thumbnailUrl: String?,
    val isLive: Boolean,
    val isAudioOnly: Boolean,
    val scheduledAt: Long,
    val durationMs: Long,
    val annotations: List<ContentAnnotation>?,
    val watermark: ContentWatermark?,
    val skipMarkers: List<ContentSkipMarker>?,
    val startDate: Long,
    val endDate: Long,
    val channelLogoUrl: String?,
    val maxHeight: Int
) : Serializable {

    /**
     * Prints twelve properties and leaves out episodeTitle, durationMs, annotations, watermark and
     * skipMarkers, so two instances that differ only in those fields print the same text even
     * though equals treats them as different.
     */
    override fun toString(): String {
        return "ContentMetadata{" +
                "id='$id', " +
                "title='$title', " +
                "description='$description', " +
                "bifsUrl='$bifsUrl', " +
                "thumbnailUrl='$thumbnailUrl', " +
                "isLive=$isLive', " +
                "isAudioOnly=$isAudioOnly, " +
                "isScheduledAt=$scheduledAt, " +
                "startDateMs=$startDate, " +
                "endDate=$endDate, " +
                "channelLogoUrl=$channelLogoUrl, " +
                "maxHeight=$maxHeight" +
                "}"
    }

    /**
     * Compares every constructor property, the same set that hashCode folds in, so equal instances
     * always hash alike. The list and watermark fields are compared with their own equals, so
     * annotation lists match only when they hold equal elements in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentMetadata) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (episodeTitle != other.episodeTitle) return false
        if (description != other.description) return false
        if (bifsUrl != other.bifsUrl) return false
        if (thumbnailUrl != other.thumbnailUrl) return false
        if (isLive != other.isLive) return false
        if (isAudioOnly != other.isAudioOnly) return false
        if (scheduledAt != other.scheduledAt) return false
        if (durationMs != other.durationMs) return false
        if (annotations != other.annotations) return false
        if (watermark != other.watermark) return false
        if (skipMarkers != other.skipMarkers) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (channelLogoUrl != other.channelLogoUrl) return false
        return maxHeight == other.maxHeight
    }

    /**
     * Folds each property in by multiplying the running value by 31 and adding that property's
     * hash, with null adding 0; Int overflow simply wraps. For example, a null id seeds 0, and a
     * title whose hash is 5 then gives 31 * 0 + 5 = 5.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (episodeTitle?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + (bifsUrl?.hashCode() ?: 0)
        result = 31 * result + (thumbnailUrl?.hashCode() ?: 0)
        result = 31 * result + isLive.hashCode()
        result = 31 * result + isAudioOnly.hashCode()
        result = 31 * result + scheduledAt.hashCode()
        result = 31 * result + durationMs.hashCode()
        result = 31 * result + (annotations?.hashCode() ?: 0)
        result = 31 * result + (watermark?.hashCode() ?: 0)
        result = 31 * result + (skipMarkers?.hashCode() ?: 0)
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + (channelLogoUrl?.hashCode() ?: 0)
        result = 31 * result + maxHeight.hashCode()
        return result
    }

    /**
     * Builder for ContentMetadata.
     */
    class Builder {
        /**
         * All fields start empty: references are null, flags are false, and the times and
         * maxHeight are zero, so any setter that is never called leaves its default in the built
         * instance.
         */
        private var id: String? = null
        private var title: String? = null
        private var episodeTitle: String? = null
        private var description: String? = null
        private var bifsUrl: String? = null
        private var thumbnailUrl: String? = null
        private var isLive = false
        private var isAudioOnly = false
        private var scheduledAt = 0L
        /**
         * Named duration here, but build() passes it to the durationMs parameter.
         */
        private var duration = 0L
        private var annotations: List<ContentAnnotation>? = null
        private var watermark: ContentWatermark? = null
        private var skipMarkers: List<ContentSkipMarker>? = null
        private var startDate = 0L
        private var endDate = 0L
        private var channelLogoUrl: String? = null
        private var maxHeight = 0

        /**
         * Each setter stores its argument and returns the same Builder through apply, so calls
         * chain; calling a setter twice keeps only the last value.
         */
        fun setId(id: String?) = apply { this.id = id }

        fun setTitle(title: String?) = apply { this.title = title }

        fun setEpisodeTitle(episodeTitle: String?) = apply { this.episodeTitle = episodeTitle }

        fun setDescription(description: String?) = apply { this.description = description }

        fun setBifsUrl(bifsUrl: String?) = apply { this.bifsUrl = bifsUrl }

        fun setThumbnailUrl(thumbnailUrl: String?) = apply { this.thumbnailUrl = thumbnailUrl }

        fun setIsLive(isLive: Boolean) = apply { this.isLive = isLive }

        fun setIsAudioOnly(isAudioOnly: Boolean) = apply { this.isAudioOnly = isAudioOnly }

        fun setScheduledAt(isScheduledAt: Long) = apply { this.scheduledAt = isScheduledAt }

        fun setDuration(duration: Long) = apply { this.duration = duration }

        fun setAnnotations(annotations: List<ContentAnnotation>?) = apply { this.annotations = annotations }

        fun setWatermark(watermark: ContentWatermark?) = apply { this.watermark = watermark }

        fun setSkipMarkers(skipMarkers: List<ContentSkipMarker>?) = apply { this.skipMarkers = skipMarkers }

        fun setStartDate(startDate: Long) = apply { this.startDate = startDate }

        fun setEndDate(endDate: Long) = apply { this.endDate = endDate }

        fun setChannelLogoUrl(channelLogoUrl: String?) = apply { this.channelLogoUrl = channelLogoUrl }

        fun setMaxHeight(maxHeight: Int) = apply { this.maxHeight = maxHeight }

        /**
         * Arguments are positional and must stay in the constructor's order. Each call makes a new
         * instance from the values set at that moment, so one Builder can produce several
         * instances.
         */
        fun build() = ContentMetadata(
            id,
            title,
            episodeTitle,
            description,
            bifsUrl,
            thumbnailUrl,
            isLive,
            isAudioOnly,
            scheduledAt,
            duration,
            annotations,
            watermark,
            skipMarkers,
            startDate,
            endDate,
            channelLogoUrl,
            maxHeight
        )
    }

    companion object {
        /**
         * One key serves both fromBundle and toBundle, so each can read what the other writes.
         */
        private const val KEY_CONTENT_META_DATA_EXTRA = "KEY_CONTENT_META_DATA_EXTRA"

        /**
         * A null bundle returns null without any lookup; otherwise the read goes through
         * getSerializableCompat with ContentMetadata as the expected class.
         */
        fun fromBundle(bundle: Bundle?): ContentMetadata? =
            bundle?.getSerializableCompat(KEY_CONTENT_META_DATA_EXTRA, ContentMetadata::class.java)

        /**
         * Always returns a new Bundle with this single entry; a null contentMetadata is still put
         * under the key.
         */
        fun toBundle(contentMetadata: ContentMetadata?) = Bundle().apply {
            putSerializable(KEY_CONTENT_META_DATA_EXTRA, contentMetadata)
        }
    }
}
