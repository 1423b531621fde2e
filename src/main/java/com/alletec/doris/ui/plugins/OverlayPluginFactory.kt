package com.alletec.doris.ui.plugins

import com.alletec.doris.ui.view.overlay.base.IOverlayContentView

/** Creates the content of an external overlay each time the overlay is built. */
fun interface OverlayPluginFactory {
    fun createContentView(): IOverlayContentView
}
