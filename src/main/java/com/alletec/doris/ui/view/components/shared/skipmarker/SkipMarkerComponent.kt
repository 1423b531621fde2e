/*
 * Wraps a skip-marker view and relays its tap and activity events to this component's output,
 * through an anonymous listener set on the view at construction. Focus and the active state are
 * both taken from the view's skip button, and a null button counts as inactive.
 */
package com.alletec.doris.ui.view.components.shared.skipmarker

import android.view.View
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerComponent
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerView
import com.alletec.doris.ui.view.components.shared.skipmarker.base.ISkipMarkerComponent

class SkipMarkerComponent(view: BaseSkipMarkerView) : BaseSkipMarkerComponent<BaseSkipMarkerView>(view) {

    init {
        view.output = object : ISkipMarkerComponent.Output {
            override fun onWatchFromStartMarkerTap() {
                // The component's output is looked up on each event rather than captured when this
                // listener is built.
                output.onWatchFromStartMarkerTap()
            }

            override fun onSkipMarkerTap(skipMarker: SkipMarker) {
                output.onSkipMarkerTap(skipMarker)
            }

            override fun onSkipMarkerActive(active: Boolean) {
                output.onSkipMarkerActive(active)
            }
        }

    }

    override fun requestFocus() {
        view.skipButton?.requestFocus()
    }

    override fun updatePosition(currentPosition: Long, duration: Long) {
        // Only the current position is forwarded to the view.
        view.updatePosition(currentPosition)
    }

    override fun isActive() = view.skipButton?.visibility == View.VISIBLE
}
