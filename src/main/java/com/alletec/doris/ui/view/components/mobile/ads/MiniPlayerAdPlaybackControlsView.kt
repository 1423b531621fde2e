package com.alletec.doris.ui.view.components.mobile.ads

import android.view.ViewGroup
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

/** The mini player's ad play/pause: the same button at the mini player's size. */
class MiniPlayerAdPlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) :
    MobileAdPlaybackControlsView(parent, viewModel) {

    override fun init() {
        super.init()
        val size = dpToPx(36)
        playButton.layoutParams = playButton.layoutParams.apply {
            width = size
            height = size
        }
    }
}
