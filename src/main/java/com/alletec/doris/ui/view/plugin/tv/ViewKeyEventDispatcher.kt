package com.alletec.doris.ui.view.plugin.tv

import android.view.KeyEvent
import android.view.View
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.isActionDown
import com.alletec.doris.utils.isBack
import com.alletec.doris.utils.isFastForwardButton
import com.alletec.doris.utils.isLeftButton
import com.alletec.doris.utils.isPauseButton
import com.alletec.doris.utils.isPlayButton
import com.alletec.doris.utils.isPlayPauseButton
import com.alletec.doris.utils.isRewindButton
import com.alletec.doris.utils.isRightButton

/**
 * The TV remote's keys as the player view sees them before its children. Media play/pause keys
 * and Back (while the UI shows) are taken here; fast-forward and rewind always go to the seek
 * gesture handler, and so do left and right while the UI is hidden and the player itself holds
 * focus (a focused skip button keeps its keys). Other keys go on to focus navigation.
 */
class ViewKeyEventDispatcher(
    private val playerView: View,
    private val viewModel: DorisViewModel,
) : ViewStateListener {

    interface Output {
        fun onMediaPlayPauseButtonPressed() {}
        fun onMediaPlayButtonPressed() {}
        fun onMediaPauseButtonPressed() {}
        fun onBackButtonPressed() {}
        fun onKeyUp(keyCode: Int, event: KeyEvent) {}
        fun onSeekKeyEvent(event: KeyEvent) {}
    }

    private var output: Output? = null
    private var state: ViewState = ViewState.None

    fun setOutput(output: Output?) {
        this.output = output
    }

    override fun onStateChanged(state: ViewState) {
        this.state = state
    }

    /** True when the key was taken here; a taken key's down and up are both consumed. */
    fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val output = output ?: return false
        val firstDown = event.isActionDown && event.repeatCount == 0
        return when {
            event.isPlayPauseButton -> {
                if (firstDown) output.onMediaPlayPauseButtonPressed()
                true
            }
            event.isPlayButton -> {
                if (firstDown) output.onMediaPlayButtonPressed()
                true
            }
            event.isPauseButton -> {
                if (firstDown) output.onMediaPauseButtonPressed()
                true
            }
            // With the UI hidden, Back is left to the app (it leaves the player).
            event.isBack -> {
                if (state.isOneOf(ViewState.UiHidden, ViewState.None)) return false
                if (firstDown) output.onBackButtonPressed()
                true
            }
            event.isFastForwardButton || event.isRewindButton -> seek(event)
            event.isLeftButton || event.isRightButton ->
                if (state == ViewState.UiHidden && playerView.isFocused) seek(event) else false
            else -> false
        }
    }

    private fun seek(event: KeyEvent): Boolean {
        // No seeking under an ad or over an error; the key is still taken so focus doesn't move.
        if (viewModel.adsStateViewModel.isAdPlaying || state == ViewState.Error) return true
        output?.onSeekKeyEvent(event)
        return true
    }

    /** A key the player view took itself: tracked, so its release comes to [onKeyUp] once. */
    fun onKeyDown(keyCode: Int, event: KeyEvent) {
        if (event.repeatCount == 0) event.startTracking()
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent) {
        output?.onKeyUp(keyCode, event)
    }
}
