/*
 * Inflates the VR back-button layout into this view, keeps the button for VrBackComponent to
 * attach its click listener to, and gives it the shared VR hover highlight.
 */
package com.alletec.doris.ui.view.components.vr.back

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.vr.bindHoverHighlight
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** The VR player's back button, in the top corner. */
@SuppressLint("ViewConstructor")
class VrBackView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    /**
     * Read-only from outside and assigned only in init, so reading it before init has run throws.
     */
    lateinit var backButton: View
        private set

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_vr_back, this)
        // Throws at once if the inflated layout has no backButton id.
        backButton = findViewById(R.id.backButton)!!
        bindHoverHighlight(backButton)
    }
}
