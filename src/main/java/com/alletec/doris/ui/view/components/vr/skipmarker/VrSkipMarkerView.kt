/*
 * Gives the shared skip-marker base its VR layout, then adds the VR hover highlight to the base's
 * skip button.
 */
package com.alletec.doris.ui.view.components.vr.skipmarker

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerView
import com.alletec.doris.ui.view.components.vr.bindHoverHighlight
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The VR skip / watch-from-start button, highlighted under the controller's pointer. */
@SuppressLint("ViewConstructor")
class VrSkipMarkerView(parent: ViewGroup, viewModel: DorisViewModel) : BaseSkipMarkerView(parent, viewModel) {
    override fun init() {
        initialize(R.layout.component_vr_skip_marker)
        // Runs after initialize has inflated the layout; if skipButton is null, no highlight is
        // bound.
        skipButton?.let { bindHoverHighlight(it) }
    }
}
