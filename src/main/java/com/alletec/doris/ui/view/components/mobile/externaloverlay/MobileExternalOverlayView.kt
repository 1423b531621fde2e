package com.alletec.doris.ui.view.components.mobile.externaloverlay

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** Holds the external overlay (side or expanded) over the player; a tap outside it closes it. */
class MobileExternalOverlayView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_external_overlay, this)
    }
}
