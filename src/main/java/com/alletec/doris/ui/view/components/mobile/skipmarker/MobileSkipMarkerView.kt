package com.alletec.doris.ui.view.components.mobile.skipmarker

import android.view.ViewGroup

import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The mobile skip-intro/credits and watch-from-start button. Which marker is active, the button's
 * text, taps and fades are BaseSkipMarkerView's.
 */
internal class MobileSkipMarkerView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : BaseSkipMarkerView(parent, viewModel) {

    override fun init() {
        initialize(R.layout.component_skip_marker)
    }
}
