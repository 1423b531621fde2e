package com.alletec.doris.ui.view.components.vr.controls

import com.alletec.doris.ui.view.components.shared.base.BaseComponent

/**
 * The VR centre controls: play/pause, rewind and forward. The play/pause button asks to pause
 * while playback is shown as playing, and to play otherwise.
 */
class VrPlaybackControlsComponent(view: VrPlaybackControlsView?) : BaseComponent<VrPlaybackControlsView>(view) {

    interface Output {
        fun onPlay() {}
        fun onPause() {}
        fun onRewind() {}
        fun onForward() {}
    }

    private var output: Output? = null
    private var isPlaying = true

    init {
        view?.listener = object : VrPlaybackControlsView.Listener {
            override fun onPlayPauseClicked() {
                if (isPlaying) output?.onPause() else output?.onPlay()
            }

            override fun onRewindClicked() {
                output?.onRewind()
            }

            override fun onForwardClicked() {
                output?.onForward()
            }
        }
    }

    fun setOutput(output: Output?) {
        this.output = output
    }

    fun showPlaying() {
        isPlaying = true
        view?.showPlaying()
    }

    fun showPaused() {
        isPlaying = false
        view?.showPaused()
    }

    fun setForwardEnabled(enabled: Boolean) {
        view?.setForwardEnabled(enabled)
    }

    companion object {
        /** Has no view: a stand-in where a layout lacks the centre controls. */
        @JvmField
        val EMPTY = VrPlaybackControlsComponent(null)
    }
}
