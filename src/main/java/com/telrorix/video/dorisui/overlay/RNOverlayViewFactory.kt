/*
 * Builds React Native overlay views from the current config, one for the side slot and one for the
 * bottom slot, returning null when the config or a matching component is missing.
 */
package com.telrorix.video.dorisui.overlay

import android.content.Context
import com.alletec.doris.ui.entity.overlay.OverlayConfig
import com.alletec.doris.ui.view.components.mobile.overlay.OverlayViewFactory
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView

class RNOverlayViewFactory(private val context: Context) : OverlayViewFactory {

    /**
     * Set this before calling the getters, since each call reads it and creates a new view.
     */
    var config: OverlayConfig? = null

    override fun getSideView(): IOverlayContentView? {
        val configComponents = config?.components ?: return null
        // Only the first Side component is used; any later ones are ignored.
        val sideComponent = configComponents.firstOrNull { it.type == OverlayConfig.Component.ComponentType.Side } ?: return null
        return RNOverlayView(context, sideComponent)
    }

    override fun getBottomView(): IOverlayContentView? {
        val configComponents = config?.components ?: return null
        val sideComponent = configComponents.firstOrNull { it.type == OverlayConfig.Component.ComponentType.Bottom } ?: return null
        return RNOverlayView(context, sideComponent)
    }
}
