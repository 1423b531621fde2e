/*
 * Adapts the VR time bar view to the shared seekable time bar component, passing output, ad
 * markers, previews and live-edge state straight to the view. Position updates are posted to the
 * view's UI queue rather than applied at once, and show also recomputes which parts of the bar are
 * visible for the current video type.
 */
package com.alletec.doris.ui.view.components.vr.timebar

import android.graphics.Bitmap

import com.alletec.doris.ui.view.components.shared.timebar.base.BaseSeekableTimeBarComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent

class VrTimeBarComponent(view: VrTimeBarView) :
    BaseSeekableTimeBarComponent<VrTimeBarView>(view) {

    override fun requestFocus() {
        // Do nothing
    }

    override fun setOutput(output: ISeekableTimeBarComponent.Output) {
        // Both the base class and the view keep the output; the view's copy is the one that
        // receives scrub and go-live events.
        super.setOutput(output)
        view?.setOutput(output)
    }

    override fun show() {
        super.show()
        view?.updateTimeBarVisibility()
    }

    override fun updatePosition(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        view?.apply {
            post {
                // The view is read again when the posted block runs, so nothing is updated if it
                // has become null by then.
                view?.update(windowStartTimeMs, currentPosition, bufferedPosition, duration)
            }
        }
    }

    override fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        view?.updateAdMarkers(adGroupTimesMs, playedAdGroups)
    }

    override fun showPreview(bitmap: Bitmap?, position: Long) {
        view?.showPreview(bitmap, position)
    }

    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        view?.setIsOnLiveEdge(isOnLiveEdge)
    }
}
