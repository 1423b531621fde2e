/*
 * Gives the shared now-playing base its VR layout; the base's initialize does the work with that
 * layout.
 */
package com.alletec.doris.ui.view.components.vr.nowplaying

import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The now-playing label above the VR time bar. */
internal class VrNowPlayingView(parent: ViewGroup, viewModel: DorisViewModel) :
    BaseNowPlayingView(parent, viewModel) {
    override fun init() {
        initialize(R.layout.component_vr_now_playing)
    }
}
