/*
 * Connects a DorisTimeBarView to the shared TimeBarComponent base in both directions. Scrub,
 * annotation-snap and go-to-live events from the view are passed on to the component's output.
 * Playback, ad, annotation and preview updates from the component are passed down to the view.
 * Display-type changes also set full-screen mode and reapply the ad markers held in the view
 * model.
 */
package com.alletec.doris.custom.ui.view.components.mobile.timebar

import android.graphics.Bitmap

import com.alletec.doris.custom.ui.entity.annotation.Annotation
import com.alletec.doris.custom.ui.view.components.common.timebar.base.TimeBarComponent
import com.alletec.doris.custom.ui.view.viewmodels.state.DisplayType

internal class DorisTimeBarComponent(view: DorisTimeBarView) : TimeBarComponent<DorisTimeBarView>(view) {
    init {
        // The view's output is replaced at construction, and each callback relays its arguments
        // unchanged, so listeners attach to the component rather than to the view.
        this.view.output = object : DorisTimeBarView.Output {
            override fun onScrubStart(position: Long, duration: Long) {
                output.onScrubStart(position, duration)
            }

            override fun onScrubMove(position: Long, duration: Long) {
                output.onScrubMove(position, duration)
            }

            override fun onScrubStop(position: Long, duration: Long) {
                output.onScrubStop(position, duration)
            }

            override fun onSnappedToAnnotation(annotation: Annotation) {
                output.onSnappedToAnnotation(annotation)
            }

            override fun onGoToLive() {
                output.onGoToLive()
            }
        }
    }

    override fun updatePosition(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        // Position updates are queued with post instead of being applied at once, unlike the other
        // updates here, which call the view directly.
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
        view.show()
        // The view is shown before the base class runs its own show logic.
        super.show()
    }

    override fun onDisplayTypeChanged(displayType: DisplayType) {
        super.onDisplayTypeChanged(displayType)
        view.setIsFullScreen(displayType.isMax)
        // The markers are read again from the view model on each display change, so the view's
        // markers stay in step after a switch.
        val adMarkers = viewModel.adsStateViewModel.adMarkers
        if (adMarkers == null) {
            // When there are no markers, empty arrays are passed rather than skipping the call.
            view.updateAdMarkers(LongArray(0), BooleanArray(0))
        } else {
            view.updateAdMarkers(
                adMarkers.adGroupTimesMs,
                adMarkers.playedAdGroups
            )
        }
    }
}
