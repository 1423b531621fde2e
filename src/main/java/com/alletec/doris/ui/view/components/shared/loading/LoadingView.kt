package com.alletec.doris.ui.view.components.shared.loading

import android.view.LayoutInflater
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The buffering spinner. */
class LoadingView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {
    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_loading, this)
    }
}
