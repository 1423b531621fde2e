package com.alletec.doris.ui.view.components.tv.playlist

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The TV bottom view under the time bar: a container for the playlist (the slide-up content an
 * embedded plugin gives), which its component puts in and takes out.
 */
@SuppressLint("ViewConstructor")
class TvBottomView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_tv_bottom_view, this, true)
        descendantFocusability = FOCUS_AFTER_DESCENDANTS
    }
}
