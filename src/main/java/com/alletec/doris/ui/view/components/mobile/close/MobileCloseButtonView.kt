/*
 * Default close button: inflates the close-button layout into this view and keeps the button it
 * finds. It keeps that button's visibility, icon and spoken label in step with togglesViewModel on
 * init, on each toggles change and when attached to a window.
 */
package com.alletec.doris.ui.view.components.mobile.close

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

open class MobileCloseButtonView(parent: ViewGroup, viewModel: DorisViewModel) :
    BaseView(parent, viewModel) {
    private var _closeButton: ImageButton? = null
    /**
     * Subclasses override this with their own view; _closeButton then stays null and
     * updateCloseButton does nothing.
     */
    open val closeButton: View?
        get() = _closeButton

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_close_button, this, true)

        _closeButton = findViewById(R.id.button_close)

        updateCloseButton()
    }

    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        updateCloseButton()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        updateCloseButton()
    }

    private fun updateCloseButton() {
        val togglesViewModel = viewModel.togglesViewModel

        _closeButton?.apply {
            visibility = if (togglesViewModel.isCloseButtonVisible) View.VISIBLE else View.GONE
            // With isCloseButtonIconChevron true the button shows ic_arrow_down and reads
            // ttsMinimise; otherwise it shows ic_close and reads ttsClose.
            setImageResource(if (togglesViewModel.isCloseButtonIconChevron) R.drawable.ic_arrow_down else R.drawable.ic_close)
            contentDescription = translation[if (togglesViewModel.isCloseButtonIconChevron) "ttsMinimise" else "ttsClose"]
        }
    }
}
