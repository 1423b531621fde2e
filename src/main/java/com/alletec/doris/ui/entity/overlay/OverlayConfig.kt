package com.alletec.doris.ui.entity.overlay

import android.os.Bundle
import com.alletec.doris.ui.plugins.ExpandedOverlayPluginComponent
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.plugins.OverlayButton
import com.alletec.doris.ui.plugins.SideOverlayPluginComponent
import com.alletec.doris.ui.view.components.mobile.overlay.OverlayViewFactory

/**
 * An external overlay as the older bridge describes it: its kind, the top-bar button that opens it
 * (an icon URL or a drawable's name, given as buttonIconUrl or iconId, and its description) and the
 * React components it shows.
 */
class OverlayConfig(
    val type: OverlayType,
    iconId: String? = null,
    iconDescription: String? = null,
    val components: List<Component>? = null,
    buttonIconUrl: String? = null,
    buttonDescription: String? = null,
) {
    val button = OverlayButton(buttonIconUrl ?: iconId.orEmpty(), buttonDescription ?: iconDescription.orEmpty())

    enum class OverlayType { Side, Full, Expanded }

    class Component(val name: String, val type: ComponentType, val initialProps: Bundle?) {
        enum class ComponentType { Side, Full, Bottom }
    }

    /**
     * The overlay as the UI's external plugins, with the views [factory] makes for it (made once
     * here and kept). Null when a view it needs is missing; a Full overlay has no plugin form.
     */
    fun toExternalPlugins(factory: OverlayViewFactory?): ExternalPlugins? {
        val side = factory?.getSideView() ?: return null
        val overlays = when (type) {
            OverlayType.Side -> ExternalPlugins.OverlayPlugins(side = SideOverlayPluginComponent(button) { side })
            OverlayType.Expanded -> {
                val bottom = factory.getBottomView() ?: return null
                ExternalPlugins.OverlayPlugins(expanded = ExpandedOverlayPluginComponent(button, { bottom }, { side }))
            }
            OverlayType.Full -> return null
        }
        return ExternalPlugins(overlays)
    }
}
