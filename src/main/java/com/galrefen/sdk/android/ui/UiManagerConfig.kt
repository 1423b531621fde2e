/*
 * Exposes the player UI's display type, plugins, now-playing info, time-bar annotations and
 * content metadata as properties over a DorisViewModel, writing into its sub-view-models. Most
 * setters compare with the current values and write or notify only when something differs.
 * Metadata fields are written one by one and published with a single notifyChanged call.
 * isLoadingSource lets a caller hold back that call for now-playing updates while a source loads.
 */
package com.galrefen.sdk.android.ui

import com.alletec.doris.entity.Source
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.entity.marker.WatchFromStartMarker
import com.alletec.doris.ui.entity.overlay.OverlayConfig
import com.alletec.doris.ui.entity.program.NowPlayingInfo
import com.alletec.doris.ui.entity.watermark.WatermarkLabel
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.view.components.mobile.overlay.OverlayViewFactory
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.galrefen.sdk.android.utils.toAnnotations
import com.galrefen.sdk.android.utils.toSkipMarkers
import com.galrefen.sdk.android.utils.toWatermarkImage

class UiManagerConfig constructor(
    val toggles: UiManagerConfigToggles,
    private val viewModel: DorisViewModel
) {
    private val externalPluginsViewModel = viewModel.externalPluginsViewModel
    /**
     * While this is true, the nowPlayingInfo setter still writes the new values but skips
     * notifyChanged, so they appear with the next notification.
     */
    internal var isLoadingSource = false

    var displayType: DisplayType
        get() = viewModel.screenStateViewModel.displayType
        set(displayType) {
            val screenStateViewModel = viewModel.screenStateViewModel
            if (displayType != screenStateViewModel.displayType) {
                screenStateViewModel.setDisplayType(displayType)
            }
        }

    /**
     * The setter has no equality check, so every assignment, even of the current value, reaches
     * setPlugins.
     */
    var externalPlugins: ExternalPlugins?
        get() = externalPluginsViewModel.plugins
        set(externalPlugins) {
            externalPluginsViewModel.setPlugins(externalPlugins)
        }

    /** Makes the views of [externalOverlayConfig]'s overlay (PlayerConfig's overlay view factory). */
    internal var overlayViewFactory: OverlayViewFactory? = null

    /** The older bridge's form of the external plugins: setting it sets them from this overlay. */
    var externalOverlayConfig: OverlayConfig? = null
        set(value) {
            field = value
            // overlayViewFactory is read at assignment time, so it must be set before this
            // property to take effect. A null overlay sets the plugins to null.
            externalPlugins = value?.toExternalPlugins(overlayViewFactory)
        }

    /**
     * Each read builds a new NowPlayingInfo from the metadata view model, so a change to it
     * applies only once it is assigned back.
     */
    var nowPlayingInfo: NowPlayingInfo
        get() {
            val metadata = viewModel.metadataViewModel
            return NowPlayingInfo(
                metadata.title,
                metadata.startDate,
                metadata.endDate,
                metadata.channelLogoUrl,
                metadata.secondaryTitle
            )
        }
        set(nowPlayingInfo) {
            val metadata = viewModel.metadataViewModel
            // All five fields are rewritten whenever any one of them differs. For example, a
            // changed end date alone also rewrites the equal title.
            if (metadata.title != nowPlayingInfo.title ||
                metadata.startDate != nowPlayingInfo.startDate ||
                metadata.endDate != nowPlayingInfo.endDate ||
                metadata.channelLogoUrl != nowPlayingInfo.channelLogoUrl ||
                metadata.secondaryTitle != nowPlayingInfo.secondaryTitle
            ) {
                metadata.title = nowPlayingInfo.title
                metadata.startDate = nowPlayingInfo.startDate
                metadata.endDate = nowPlayingInfo.endDate
                metadata.channelLogoUrl = nowPlayingInfo.channelLogoUrl
                metadata.secondaryTitle = nowPlayingInfo.secondaryTitle

                if (!isLoadingSource) {
                    metadata.notifyChanged()
                }
            }
        }

    var timeBarAnnotations: List<Annotation>?
        get() = viewModel.metadataViewModel.annotations
        set(timeBarAnnotations) {
            val metadata = viewModel.metadataViewModel
            // Comparison uses list equality, so a new list with equal items writes nothing and
            // sends no notification.
            if (timeBarAnnotations != metadata.annotations) {
                metadata.annotations = timeBarAnnotations
                metadata.notifyChanged()
            }
        }

    internal fun updateContentMetadata(contentMetadata: ContentMetadata, source: Source? = null) {
        val metadata = viewModel.metadataViewModel
        // The check covers the fields written below except is4kResolution and the watch-from-start
        // marker. If only maxHeight or the source's resume position changes, the method returns
        // without updating either. A null or empty episode title counts as matching, because it
        // never replaces secondaryTitle.
        val isSourceUnchanged =
            metadata.id == contentMetadata.id &&
                metadata.title == contentMetadata.title &&
                (contentMetadata.episodeTitle.isNullOrEmpty() || metadata.secondaryTitle == contentMetadata.episodeTitle) &&
                metadata.description == contentMetadata.description &&
                metadata.thumbnailUrl == contentMetadata.thumbnailUrl &&
                metadata.bifsUrl == contentMetadata.bifsUrl &&
                metadata.annotations == contentMetadata.annotations?.toAnnotations() &&
                metadata.watermarkImage == contentMetadata.watermark?.toWatermarkImage() &&
                metadata.skipMarkers == contentMetadata.skipMarkers?.toSkipMarkers() &&
                metadata.isAudioOnly == contentMetadata.isAudioOnly &&
                metadata.isLive == contentMetadata.isLive &&
                metadata.startDate == contentMetadata.startDate &&
                metadata.endDate == contentMetadata.endDate &&
                metadata.channelLogoUrl == contentMetadata.channelLogoUrl

        if (isSourceUnchanged) {
            return
        }

        metadata.id = contentMetadata.id
        metadata.title = contentMetadata.title
        // A null or empty episode title keeps the existing secondaryTitle, so one set earlier
        // through nowPlayingInfo survives.
        if (contentMetadata.episodeTitle.isNullOrEmpty().not()) {
            metadata.secondaryTitle = contentMetadata.episodeTitle
        }
        metadata.description = contentMetadata.description
        metadata.thumbnailUrl = contentMetadata.thumbnailUrl
        metadata.bifsUrl = contentMetadata.bifsUrl
        metadata.annotations = contentMetadata.annotations?.toAnnotations()
        metadata.watermarkImage = contentMetadata.watermark?.toWatermarkImage()
        metadata.skipMarkers = contentMetadata.skipMarkers?.toSkipMarkers()
        metadata.isAudioOnly = contentMetadata.isAudioOnly
        metadata.isLive = contentMetadata.isLive
        metadata.startDate = contentMetadata.startDate
        metadata.endDate = contentMetadata.endDate
        metadata.channelLogoUrl = contentMetadata.channelLogoUrl
        // 2160 lines and above count as 4K
        metadata.is4kResolution = contentMetadata.maxHeight >= 2160
        // The marker is replaced only when a source is given. A resume position of zero or below
        // becomes null before createFromResumePosition, so 0 passes null and 30000 passes 30000.
        source?.let {
            metadata.watchFromStartMarker = WatchFromStartMarker
                .createFromResumePosition(it.resumePosition.takeIf { resumePosition -> resumePosition > 0 })
        }
        // A single notification follows all the writes, and it fires even while isLoadingSource is
        // true.
        metadata.notifyChanged()
    }

    internal fun updateCountdown(isActive: Boolean, scheduledAtMs: Long) {
        viewModel.countdownStateViewModel.update(isActive, scheduledAtMs)
    }

    /**
     * The label is written and notified without any comparison, so every call notifies, even when
     * the label is unchanged.
     */
    internal fun updateWatermarkLabel(watermarkLabel: WatermarkLabel?) {
        val metadataViewModel = viewModel.metadataViewModel
        metadataViewModel.watermarkLabel = watermarkLabel
        metadataViewModel.notifyChanged()
    }

    companion object
}
