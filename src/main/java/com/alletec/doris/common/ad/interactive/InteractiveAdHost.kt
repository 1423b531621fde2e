package com.alletec.doris.common.ad.interactive

/**
 * The player side of an interactive ad: told when a renderer takes over the ad surface and when it
 * gives it back.
 */
interface InteractiveAdHost {
    /** A renderer started showing a takeover creative; content playback should hold. */
    fun onInteractiveAdStarted()

    /**
     * The creative closed. [skipAdPod] is true when the viewer earned credit, so the rest of the
     * ad pod is skipped.
     */
    fun onInteractiveAdFinished(skipAdPod: Boolean)
}
