package com.alletec.doris.ui.view.plugin.viewstate

import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent

/**
 * Hides the controls after a time without user interaction: while the state is Controls, a timer
 * runs and reports [Output.onUserInteractionTimeout]; every interaction starts it again. With a
 * screen reader on, the timeout is longer.
 */
class ViewTimerManager : ViewStateListener {

    private val handler = Handler(Looper.getMainLooper())
    private var output: Output? = null
    private var state: ViewState = ViewState.None
    private var timeOutMs = DEFAULT_TIMEOUT_MS

    private val timeout = Runnable { output?.onUserInteractionTimeout() }

    fun setOutput(output: Output?) {
        this.output = output
    }

    override fun onStateChanged(state: ViewState) {
        this.state = state
        restart()
    }

    override fun onStateChangingEvent(event: StateChangingEvent) {
        when (event) {
            // While the user holds a control (a scrub, a dialog), nothing hides.
            StateChangingEvent.UserInteractionBegan, StateChangingEvent.DialogShown,
            StateChangingEvent.SeekingStarted, StateChangingEvent.FastSeekingStarted -> stop()
            StateChangingEvent.TapOnControl -> restart()
            else -> Unit
        }
    }

    fun dispatchKeyEvent(event: KeyEvent) {
        if (event.action == KeyEvent.ACTION_UP) restart()
    }

    fun dispatchAccessibilityEvent(event: AccessibilityEvent) {
        restart()
    }

    /** Picks the timeout for a screen reader being on or off; a running timer starts again. */
    fun updateTimeOutMs(isAccessibilityEnabled: Boolean) {
        timeOutMs = if (isAccessibilityEnabled) ACCESSIBILITY_TIMEOUT_MS else DEFAULT_TIMEOUT_MS
        restart()
    }

    fun stop() {
        handler.removeCallbacks(timeout)
    }

    private fun restart() {
        stop()
        if (state == ViewState.Controls) {
            handler.postDelayed(timeout, timeOutMs)
        }
    }

    fun interface Output {
        fun onUserInteractionTimeout()
    }

    companion object {
        const val DEFAULT_TIMEOUT_MS = 3_000L
        const val ACCESSIBILITY_TIMEOUT_MS = 10_000L
    }
}
