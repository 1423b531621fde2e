package com.alletec.doris.ui.view.plugin

/** The plugins of one player view, told when that view attaches to and detaches from a window. */
interface BaseViewPlugins {
    fun onPlayerViewAttachedToWindow()

    fun onPlayerViewDetachedFromWindow()
}
