/*
 * Builds the TV skip-marker button from the shared layout and makes it focusable so the D-pad
 * reaches it.
 */
package com.alletec.doris.ui.view.components.tv.skipmarker

import android.annotation.SuppressLint
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.skipmarker.base.BaseSkipMarkerView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The TV skip / watch-from-start button, reached with the D-pad. */
@SuppressLint("ViewConstructor")
class TvSkipMarkerView(parent: ViewGroup, viewModel: DorisViewModel) : BaseSkipMarkerView(parent, viewModel) {
    override fun init() {
        initialize(R.layout.component_skip_marker)
        // The safe call does nothing if skipButton is null after initialize.
        skipButton?.isFocusable = true
    }
}
