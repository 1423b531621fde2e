/*
 * Holds the app's player options as read-only values, created directly with defaults or through
 * Builder.
 */
package com.galrefen.sdk.android.config

import com.alletec.doris.ui.view.components.mobile.overlay.OverlayViewFactory

/**
 * What the app asks of the player beyond the platform's settings: cast support, media-session
 * remote actions, the Mux player name/version overrides, the layout direction and the views of
 * external overlays.
 */
class PlayerConfig(
    val isChromecastEnabled: Boolean = true,
    val isRemoteActionsEnabled: Boolean = true,
    val muxConfig: Map<String, String?>? = null,
    val isLayoutRtl: Boolean = false,
    val overlayViewFactory: OverlayViewFactory? = null,
) {

    /**
     * The Builder starts with cast and remote actions on, RTL off, and no Mux config or overlay
     * factory. A fresh builder's build() therefore matches DEFAULT field by field.
     */
    class Builder {
        private var chromecastEnabled = true
        private var remoteActionsEnabled = true
        private var muxConfig: Map<String, String?>? = null
        private var layoutRtl = false
        private var overlayViewFactory: OverlayViewFactory? = null

        fun setChromecastEnabled(enabled: Boolean) = apply { chromecastEnabled = enabled }

        fun setRemoteActionsEnabled(enabled: Boolean) = apply { remoteActionsEnabled = enabled }

        fun setMuxConfig(config: Map<String, String?>?) = apply { muxConfig = config }

        fun setIsLayoutRtl(isRtl: Boolean) = apply { layoutRtl = isRtl }

        fun setOverlayViewFactory(factory: OverlayViewFactory?) = apply { overlayViewFactory = factory }

        fun build() = PlayerConfig(chromecastEnabled, remoteActionsEnabled, muxConfig, layoutRtl, overlayViewFactory)
    }

    /**
     * Prints every field except overlayViewFactory.
     */
    override fun toString(): String =
        "PlayerConfig(isChromecastEnabled=$isChromecastEnabled, isRemoteActionsEnabled=$isRemoteActionsEnabled, " +
            "muxConfig=$muxConfig, isLayoutRtl=$isLayoutRtl)"

    companion object {
        @JvmField
        val DEFAULT = PlayerConfig()
    }
}
