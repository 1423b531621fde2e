package com.alletec.doris.ui.view.components.mobile.livetext

/**
 * The live badge of the small players; tapping it goes to the live edge.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ILiveTextComponent {
    interface Input {
        fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {}
        fun setIsLoading(isLoading: Boolean) {}
    }

    interface Output {
        fun onGoToLive() {}
    }
}
