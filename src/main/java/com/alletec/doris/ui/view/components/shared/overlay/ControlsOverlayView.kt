package com.alletec.doris.ui.view.components.shared.overlay

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The gradients behind the TV and VR controls that keep them readable over the video. */
@SuppressLint("ViewConstructor")
class ControlsOverlayView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_controls_overlay, this)
    }
}
