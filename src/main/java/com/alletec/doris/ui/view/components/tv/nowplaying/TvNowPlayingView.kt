package com.alletec.doris.ui.view.components.tv.nowplaying

import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.nowplaying.base.BaseNowPlayingView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The now-playing label above the TV time bar (the same layout as the VR one). */
internal class TvNowPlayingView(parent: ViewGroup, viewModel: DorisViewModel) :
    BaseNowPlayingView(parent, viewModel) {
    override fun init() {
        initialize(R.layout.component_vr_now_playing)
    }
}
