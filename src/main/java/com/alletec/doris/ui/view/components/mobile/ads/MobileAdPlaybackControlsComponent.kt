/*
 * Drives the ad play/pause button. A click sends pause or play to the output depending on
 * isPlaying. That flag changes only in showPlaying and showPaused, so the button follows the
 * reported player state, not the click itself.
 */
package com.alletec.doris.ui.view.components.mobile.ads

import com.alletec.doris.ui.view.components.shared.controls.base.BasePlaybackControlsComponent

internal class MobileAdPlaybackControlsComponent(
    view: MobileAdPlaybackControlsView,
) : BasePlaybackControlsComponent<MobileAdPlaybackControlsView>(view) {

    private var isPlaying = false

    init {
        view.setPlayButtonClickListener {
            if (isPlaying) {
                output.onPause()
            } else {
                output.onPlay()
            }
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
}
