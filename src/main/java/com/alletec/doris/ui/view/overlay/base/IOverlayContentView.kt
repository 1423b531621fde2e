package com.alletec.doris.ui.view.overlay.base

import android.view.View

/** A view an external overlay shows; told when the overlay shows and hides it. */
interface IOverlayContentView {
    fun getAsView(): View

    fun onShow() {}

    fun onHide() {}
}
