/*
 * Filters play and pause updates before they reach the view. The paused indicator shows on every
 * call. The playing indicator shows only when play resumes after a pause, so repeated showPlaying
 * calls show nothing.
 */
package com.alletec.doris.ui.view.components.shared.playpause

import com.alletec.doris.ui.view.components.shared.playpause.base.BasePlayPauseIndicatorComponent

class PlayPauseIndicatorComponent(view: PlayPauseIndicatorView) :
    BasePlayPauseIndicatorComponent<PlayPauseIndicatorView>(view) {

    private var isPaused: Boolean = false

    override fun showPlaying() {
        if (isPaused) {
            view.showPlaying()
        }
        isPaused = false
    }

    override fun showPaused() {
        isPaused = true
        view.showPaused()
    }
}
