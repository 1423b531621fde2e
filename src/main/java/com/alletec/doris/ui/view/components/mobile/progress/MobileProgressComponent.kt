/*
 * Forwards each progress-line input straight to its MobileProgressView and keeps no state of its
 * own. The view does all clamping and drawing.
 */
package com.alletec.doris.ui.view.components.mobile.progress

class MobileProgressComponent(view: MobileProgressView) : BaseProgressComponent<MobileProgressView>(view) {

    override fun updatePosition(currentPosition: Long, duration: Long) {
        view.updatePosition(currentPosition, duration)
    }

    override fun updateRelativePosition(milliseconds: Long) {
        view.updateRelativePosition(milliseconds)
    }

    override fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        view.setIsOnLiveEdge(isOnLiveEdge)
    }

    override fun setAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        view.setAdMarkers(adGroupTimesMs, playedAdGroups)
    }
}
