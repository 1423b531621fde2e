package com.alletec.doris.ui.view.components.mobile.progress

/**
 * The thin progress line of the mini player.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IProgressComponent {
    interface Input {
        fun updatePosition(currentPosition: Long, duration: Long) {}
        fun updateRelativePosition(milliseconds: Long) {}
        fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {}
        fun setAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {}
    }

    interface Output {
    }
}
