/*
 * Inflates the dim layout into itself on init. Its whole look comes from that layout resource.
 */
package com.alletec.doris.ui.view.components.shared.audio

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** Darkens the poster behind audio-only content. */
class AudioBackgroundDimView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        // Passing this view as root attaches the layout's views as its children.
        LayoutInflater.from(context).inflate(R.layout.component_audio_background_dim, this)
    }
}
