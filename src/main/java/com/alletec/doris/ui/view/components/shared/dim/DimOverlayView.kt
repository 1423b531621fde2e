/*
 * Inflates the dim overlay layout into itself on init. Everything it shows comes from that layout
 * resource.
 */
package com.alletec.doris.ui.view.components.shared.dim

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** Darkens the video beside a side overlay. */
class DimOverlayView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_dim_overlay, this)
    }
}
