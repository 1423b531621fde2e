package com.alletec.doris.ui.view.components.mobile.close

import com.alletec.doris.ui.view.components.mobile.close.base.BaseCloseButtonComponent

/** Reports taps on the view's close button; shown only while the toggles ask for it. */
class MobileCloseButtonComponent(view: MobileCloseButtonView) :
    BaseCloseButtonComponent<MobileCloseButtonView>(view) {

    init {
        view.closeButton?.setOnClickListener { output.onClose() }
    }

    override fun show() {
        if (viewModel.togglesViewModel.isCloseButtonVisible) super.show() else super.hide()
    }
}
