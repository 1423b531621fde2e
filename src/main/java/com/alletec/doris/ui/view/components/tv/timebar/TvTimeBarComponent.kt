/*
 * Connects the seekable time-bar component to the TV time-bar view. It forwards position, ad
 * markers, preview images, live-edge state, focus and key events to the view.
 */
package com.alletec.doris.ui.view.components.tv.timebar

import android.graphics.Bitmap
import android.view.KeyEvent
import com.alletec.doris.ui.view.components.shared.timebar.base.BaseSeekableTimeBarComponent
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent

class TvTimeBarComponent(
    view: TvTimeBarView
) : BaseSeekableTimeBarComponent<TvTimeBarView>(view) {

    override fun setOutput(output: ISeekableTimeBarComponent.Output) {
        super.setOutput(output)
        // The output goes to the view as well as to the base implementation.
        view.setOutput(output)
    }

    override fun show() {
        // Picks the base class implementation explicitly, then has the view refresh its time-bar
        // visibility.
        super<BaseSeekableTimeBarComponent>.show()
        view.updateTimeBarVisibility()
    }

    override fun updatePosition(
        windowStartTimeMs: Long,
        currentPosition: Long,
        bufferedPosition: Long,
        duration: Long
    ) {
        // Posting queues the update on the view's main-thread message queue, so it runs after this
        // call returns, in posting order.
        view.post {
            view.update(windowStartTimeMs, currentPosition, bufferedPosition, duration)
        }
    }

    override fun updateAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        view.updateAdMarkers(adGroupTimesMs, playedAdGroups)
    }

    override fun showPreview(bitmap: Bitmap?, position: Long) {
        view.showPreview(bitmap, position)
    }

    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        view.setIsOnLiveEdge(isOnLiveEdge)
    }

    override fun requestFocus() {
        view.requestTimeBarFocus()
    }

    override fun feedKeyEvent(event: KeyEvent): Boolean {
        return view.feedKeyEvent(event)
    }
}
