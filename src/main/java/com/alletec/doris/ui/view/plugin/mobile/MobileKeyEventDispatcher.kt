package com.alletec.doris.ui.view.plugin.mobile

import android.view.KeyEvent
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Hardware keyboard shortcuts on mobile: space, K and the media play/pause key toggle playback,
 * the right/left arrows (or L/J) seek. Arrows are left to focus navigation while a screen reader is
 * on, during ads, and while the playlist or an error is up. Any other key press only counts as
 * interaction.
 */
class MobileKeyEventDispatcher(
    private val isAccessibilityEnabled: () -> Boolean,
    private val viewModel: DorisViewModel,
) : ViewStateListener {

    private var output: Output? = null
    private var state: ViewState = ViewState.None

    fun setOutput(output: Output?) {
        this.output = output
    }

    override fun onStateChanged(state: ViewState) {
        this.state = state
    }

    /** True when the key was taken as a shortcut; both its down and up are then consumed. */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val output = output ?: return false
        val isDown = event.action == KeyEvent.ACTION_DOWN
        val blocked = viewModel.adsStateViewModel.isAdPlaying ||
            state.isOneOf(ViewState.Error, ViewState.Playlist, ViewState.None)
        when (event.keyCode) {
            KeyEvent.KEYCODE_SPACE, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (state == ViewState.Error) return false
                if (isDown && event.repeatCount == 0) output.onPlayPausePressed()
                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_L,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_J -> {
                if (blocked || isAccessibilityEnabled()) {
                    if (isDown) output.onInteraction()
                    return false
                }
                if (isDown) {
                    val forward = event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || event.keyCode == KeyEvent.KEYCODE_L
                    if (forward) output.onSeekForward() else output.onSeekBackward()
                }
                return true
            }
            else -> {
                if (isDown) output.onInteraction()
                return false
            }
        }
    }

    interface Output {
        fun onPlayPausePressed() {}

        fun onSeekForward() {}

        fun onSeekBackward() {}

        fun onInteraction() {}
    }
}
