/*
 * Restyles the mobile ad play button for the minibar after the parent's init, with a selector
 * background and a fixed 40 dp square.
 */
package com.alletec.doris.ui.view.components.mobile.ads

import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

/** The minibar's ad play/pause: the same button, smaller, on the minibar's button background. */
class MinibarAdPlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) :
    MobileAdPlaybackControlsView(parent, viewModel) {

    override fun init() {
        // Runs first, so the parent's setup of playButton is finished before it is overridden
        // below.
        super.init()
        playButton.setBackgroundResource(R.drawable.bg_minibar_button_selector)
        val size = dpToPx(40)
        // Assigning layoutParams back, rather than only mutating it, makes the view request a new
        // layout.
        playButton.layoutParams = playButton.layoutParams.apply {
            width = size
            height = size
        }
    }
}
