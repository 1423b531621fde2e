/*
 * Inflates the label layout on init, then sets the label's text from the translation table.
 */
package com.alletec.doris.ui.view.components.shared.audio

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The "Audio" label shown over audio-only content. */
class AudioLabelView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    lateinit var label: TextView
        private set

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_audio_label, this)
        // The lookup must come after inflating, because the label exists only once the layout is
        // attached.
        label = findViewById(R.id.audioOnlyTextLabel)
        // The text comes from translation, not from the layout.
        label.text = translation["audio"]
    }
}
