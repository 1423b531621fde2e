/*
 * Drives a MinibarTimeBarView from player updates and turns its time bar's scrub gestures into
 * output events. Each scrub callback adds the view's current duration. Position updates are posted
 * to the view's UI thread, and ad markers are redrawn from the ads view model whenever the display
 * type changes. Hiding the component or ending a scrub also hides the preview.
 */
package com.alletec.doris.ui.view.components.mobile.timebar

import android.graphics.Bitmap
import com.alletec.doris.ui.entity.annotation.Annotation
import com.alletec.doris.ui.view.components.shared.timebar.base.TimeBarComponent
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

internal class MinibarTimeBarComponent(view: MinibarTimeBarView) :
    TimeBarComponent<MinibarTimeBarView>(view) {

    init {
        view.getTimeBar().setScrubListener(object : MobileTimeBar.OnScrubListener {
            override fun onScrubStart(position: Long) {
                output.onScrubStart(position, view.getDuration(), false)
            }

            override fun onScrubMove(position: Long) {
                // isShown is false when this view or any ancestor is not visible, so moves on a
                // hidden bar are not forwarded.
                if (view.isShown) {
                    output.onScrubMove(position, view.getDuration())
                }
            }

            override fun onScrubStop(position: Long) {
                output.onScrubStop(position, view.getDuration(), false)

                view.hidePreview()
            }

            override fun onSnappedToAnnotation(annotation: Annotation?) {
                output.onSnappedToAnnotation(annotation)
            }
        })
    }

    override fun hide() {
        super.hide()
        view.hidePreview()
    }

    override fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long,
    ) {
        // Posting lets this be called from any thread; bufferedPosition is not passed on.
        post {
            view.updatePosition(windowStartTimeMs, currentPosition, duration)
        }
    }

    override fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        // The ad group count is the full array length, so every entry in adGroupTimesMs is drawn.
        view.getTimeBar().setAdGroupTimesMs(adGroupTimesMs, playedAdGroups, adGroupTimesMs.size)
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

    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        view.isOnLiveEdge = isOnLiveEdge
    }

    override fun setAnnotations(annotations: List<Annotation>?) {
        view.setAnnotations(annotations)
    }

    override fun onDisplayTypeChanged(displayType: DisplayType?) {
        viewModel.adsStateViewModel.adMarkers.let {
            // With no ad markers, both arrays are empty and the count passed on is 0.
            val adGroupTimesMs = it?.adGroupTimesMs ?: longArrayOf()
            val playedAdGroups = it?.playedAdGroups ?: booleanArrayOf()

            updateAdMarkers(adGroupTimesMs, playedAdGroups)
        }
    }

    // Runs the action on the view's UI thread.
    private fun post(action: () -> Unit): Boolean {
        return view.post { action() }
    }
}
