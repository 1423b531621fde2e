package com.alletec.doris.ui.view.components.shared.loading

import android.view.LayoutInflater
import android.widget.ProgressBar
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The buffering spinner. */
class LoadingView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_loading, this)
    }

    /** The spinner's width and height in pixels (the VR player sizes it to its seek buttons). */
    var progressSize: Int = 0
        set(value) {
            field = value
            val bar = findViewById<ProgressBar>(R.id.progressBar) ?: return
            bar.layoutParams = bar.layoutParams.apply {
                width = value
                height = value
            }
        }

    /** The spinner's indeterminate drawable, as a drawable resource. */
    @DrawableRes
    var loaderDrawable: Int = 0
        set(value) {
            field = value
            findViewById<ProgressBar>(R.id.progressBar)?.indeterminateDrawable = ContextCompat.getDrawable(context, value)
        }
}
