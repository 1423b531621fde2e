/*
 * Turns presses on a mobile controls view into player commands and passes seek gestures on to the
 * component output. Forward and rewind clicks become taps on a TapToSeekGestureHelper, which
 * exists only between onAttached and onDetached. isPlaying and isLoading mirror the calls from the
 * base class and decide what a play-button press does.
 */
package com.alletec.doris.ui.view.components.mobile.controls

import com.alletec.doris.entity.SeekInterval
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.components.shared.controls.base.BasePlaybackControlsComponent
import com.alletec.doris.ui.view.plugin.gesture.TapToSeekGestureHelper
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

class MobilePlaybackControlsComponent(
    view: MobilePlaybackControlsView,
) : BasePlaybackControlsComponent<MobilePlaybackControlsView>(view), TapToSeekGestureHelper.Listener {
    private var seekGestureHelper: TapToSeekGestureHelper? = null
    private var isPlaying: Boolean = false
    private var isLoading: Boolean = false
    private val viewModel: DorisViewModel = getViewModel()

    override fun onAttached() {
        // The helper starts with the interval for the current video and display type;
        // onVideoTypeChanged refreshes it.
        seekGestureHelper = TapToSeekGestureHelper(this, getSeekInterval(), true)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        super.onVideoTypeChanged(videoType)
        seekGestureHelper?.updateSeekInterval(getSeekInterval())
    }

    /**
     * The !! makes a null interval from seekBarViewModel throw, so a non-null interval is required
     * here.
     */
    private fun getSeekInterval(): SeekInterval = with(viewModel) {
        seekBarViewModel.getSeekInterval(
            mediaViewModel.videoType,
            screenStateViewModel.displayType
        )!!
    }

    override fun onDetached() {
        this.seekGestureHelper = null
    }

    init {
        view.setPlayButtonClickListener {
            // Playing and not loading pauses, and paused plays. A press while playing and loading
            // does nothing.
            if (isPlaying && !isLoading) output.onPause() else if (!isPlaying) output.onPlay()
        }
        view.setForwardButtonClickListener {
            // Direction is +1 for forward and -1 for rewind. Before attach or after detach the
            // helper is null, and the tap is dropped.
            seekGestureHelper?.onTap(System.currentTimeMillis(), 1)
        }
        view.setRewindButtonClickListener {
            seekGestureHelper?.onTap(System.currentTimeMillis(), -1)
        }
    }

    override fun showPlaying() {
        isPlaying = true
        view.animateToPauseButton()
    }

    override fun showPaused() {
        isPlaying = false
        view.animateToPlayButton()
    }

    override fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    override fun show() {
        view.show()
        super.show()
    }

    override fun showSeekText(milliseconds: Long) {
        view.showSeekSeconds(milliseconds)
    }

    override fun hideSeekText() {
        view.hideSeekSeconds()
    }

    override fun setForwardEnabled(isEnabled: Boolean) {
        view.enableForwardButton(isEnabled)
    }

    override fun setRewindEnabled(isEnabled: Boolean) {
        view.enableRewindButton(isEnabled)
    }

    override fun onSeekStarted() {
        output.onSeekStarted()
    }

    override fun onSeekTimeChanged(accumulatedMs: Long, incrementMs: Long) {
        output.onSeekTimeChanged(accumulatedMs, incrementMs)
    }

    override fun onSeekEnded(millis: Long) {
        output.onSeekEnded(millis)
    }
}
