package com.alletec.doris.ui.view.components.vr.topbar

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.tv.topbar.TvTopBarView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The VR top bar: the TV top bar's buttons and rules, on the VR layout. */
@SuppressLint("ViewConstructor")
class VrTopBarView(parent: ViewGroup, viewModel: DorisViewModel) : TvTopBarView(parent, viewModel) {

    override val layoutRes: Int
        get() = R.layout.component_vr_top_bar
}
