/*
 * Adapts MobileTimeBarView to the shared TimeBarComponent contract. Calls from the player side are
 * forwarded to the view, and events raised by the view are relayed to the component's output.
 * Position updates are posted to the view's queue, and display-type changes refresh the
 * full-screen flag and the ad markers.
 */
package com.alletec.doris.ui.view.components.mobile.timebar

import android.graphics.Bitmap
import androidx.media3.common.util.UnstableApi
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.view.components.shared.timebar.base.TimeBarComponent
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

@UnstableApi
internal class MobileTimeBarComponent(
    view: MobileTimeBarView,
) : TimeBarComponent<MobileTimeBarView>(view) {

    /**
     * Registered once at construction. Each view callback goes unchanged to output, so the
     * component's listener receives scrub, annotation-snap, go-to-live and label-format events.
     */
    init {
        view.setOutput(
            object : MobileTimeBarView.Output {
                override fun onScrubStart(position: Long, duration: Long) {
                    output.onScrubStart(position, duration)
                }

                override fun onScrubMove(position: Long, duration: Long) {
                    output.onScrubMove(position, duration)
                }

                override fun onScrubStop(position: Long, duration: Long) {
                    output.onScrubStop(position, duration)
                }

                override fun onSnappedToAnnotation(annotation: Annotation?) {
                    output.onSnappedToAnnotation(annotation)
                }

                override fun onGoToLive() {
                    output.onGoToLive()
                }

                override fun onSwitchTimeLabelFormat() {
                    output.onSwitchTimeLabelFormat()
                }
            },
        )
    }

    override fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long,
    ) {
        // Posting runs the update on the view's UI thread, after work already queued there. Unlike
        // the other calls here, bufferedPosition is passed through to the view.
        view.post {
            view.update(windowStartTimeMs, currentPosition, bufferedPosition, duration)
        }
    }

    override fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        view.updateAdMarkers(adGroupTimesMs, playedAdGroups)
    }

    override fun updateRelativePosition(milliseconds: Long) {
        view.updateRelativePosition(milliseconds)
    }

    override fun showPreview(bitmap: Bitmap?, position: Long) {
        view.showPreview(bitmap, position)
    }

    override fun showAnnotation(annotation: Annotation?) {
        view.showAnnotation(annotation)
    }

    override fun hidePositionAboveSeekThumb() {
        view.hidePositionAboveSeekThumb()
    }

    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        view.setIsOnLiveEdge(isOnLiveEdge)
    }

    override fun setAnnotations(annotations: List<Annotation>?) {
        view.setAnnotations(annotations)
    }

    override fun show() {
        // The bar's visibility is refreshed before the base class shows the component.
        view.updateTimeBarVisibility()

        super.show()
    }

    override fun onDisplayTypeChanged(displayType: DisplayType) {
        super.onDisplayTypeChanged(displayType)

        // Only the maximum display type counts as full screen.
        view.setIsFullScreen(displayType.isMax())

        // Markers are re-applied from the ads state, or cleared with empty arrays when no markers
        // are known.
        viewModel.adsStateViewModel.adMarkers?.let {
            view.updateAdMarkers(it.adGroupTimesMs, it.playedAdGroups)
        } ?: view.updateAdMarkers(longArrayOf(), booleanArrayOf())
    }
}
