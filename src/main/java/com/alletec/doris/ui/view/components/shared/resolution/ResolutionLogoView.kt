/*
 * Shows a "4K" badge when the metadata view model flags 4K resolution and hides it otherwise. init
 * inflates the layout, binds the text view and runs update once. Each later metadata change runs
 * update again, so the badge follows the current metadata.
 */
package com.alletec.doris.ui.view.components.shared.resolution

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The resolution badge beside the TV channel logo: "4K" when the metadata says so, else nothing. */
@SuppressLint("ViewConstructor")
class ResolutionLogoView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private lateinit var textView: TextView

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_resolution_logo, this)
        // The !! fails at once if the layout lacks resolutionTextView; update, called next, needs
        // textView set.
        textView = findViewById(R.id.resolutionTextView)!!
        update()
    }

    override fun onMetadataViewModelChanged() {
        update()
    }

    private fun update() {
        val is4k = viewModel.metadataViewModel.is4kResolution
        textView.text = if (is4k) LABEL_4K else ""
        textView.isVisible = is4k
    }

    private companion object {
        const val LABEL_4K = "4K"
    }
}
