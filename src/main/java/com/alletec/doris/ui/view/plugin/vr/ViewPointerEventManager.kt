package com.alletec.doris.ui.view.plugin.vr

import android.view.MotionEvent

/**
 * The VR controller's pointer as the player view sees it: moving over the view, or pressing on
 * it, is an interaction (the controller reveals the controls, or during an ad toggles playback).
 * Pointer moves are reported at most once per [MOVE_INTERVAL_MS], so a steady hover does not
 * restart the controls' timer on every event.
 */
class ViewPointerEventManager {

    interface Output {
        fun onInteraction() {}
    }

    private var output: Output? = null
    private var lastMoveReportMs = Long.MIN_VALUE

    fun setOutput(output: Output?) {
        this.output = output
    }

    /** Called with each hover and touch event the player view receives; never consumes it. */
    fun onMotionEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_HOVER_ENTER -> report(event.eventTime, force = true)
            MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_MOVE -> report(event.eventTime, force = false)
        }
    }

    private fun report(timeMs: Long, force: Boolean) {
        if (!force && lastMoveReportMs != Long.MIN_VALUE && timeMs - lastMoveReportMs < MOVE_INTERVAL_MS) return
        lastMoveReportMs = timeMs
        output?.onInteraction()
    }

    companion object {
        const val MOVE_INTERVAL_MS = 500L
    }
}
