/*
 * Collects optional overlay and embedded plugin groups. Each group and each overlay entry defaults
 * to null.
 */
package com.alletec.doris.ui.plugins

data class ExternalPlugins(
    val overlays: OverlayPlugins? = null,
    val embedded: EmbeddedPlugins? = null
) {
    data class OverlayPlugins(
        val side: SideOverlayPluginComponent? = null,
        val expanded: ExpandedOverlayPluginComponent? = null
    )

    /**
     * Unlike the overlay entries, the slide-up factory here is required.
     */
    data class EmbeddedPlugins(
        val slideUp: EmbeddedPluginFactory
    )
}
