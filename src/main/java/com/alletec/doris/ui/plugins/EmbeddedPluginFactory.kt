package com.alletec.doris.ui.plugins

import android.view.ViewGroup

/** Creates the view of an embedded plugin (the slide-up panel). */
fun interface EmbeddedPluginFactory {
    fun createContentView(): ViewGroup
}
