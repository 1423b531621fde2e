package com.galrefen.sdk.android.config

/**
 * What the app asks of the player beyond the platform's settings: cast support, media-session
 * remote actions, the Mux player name/version overrides and the layout direction.
 */
class PlayerConfig(
    val isChromecastEnabled: Boolean = true,
    val isRemoteActionsEnabled: Boolean = true,
    val muxConfig: Map<String, String?>? = null,
    val isLayoutRtl: Boolean = false,
) {

    class Builder {
        private var chromecastEnabled = true
        private var remoteActionsEnabled = true
        private var muxConfig: Map<String, String?>? = null
        private var layoutRtl = false

        fun setChromecastEnabled(enabled: Boolean) = apply { chromecastEnabled = enabled }

        fun setRemoteActionsEnabled(enabled: Boolean) = apply { remoteActionsEnabled = enabled }

        fun setMuxConfig(config: Map<String, String?>?) = apply { muxConfig = config }

        fun setIsLayoutRtl(isRtl: Boolean) = apply { layoutRtl = isRtl }

        fun build() = PlayerConfig(chromecastEnabled, remoteActionsEnabled, muxConfig, layoutRtl)
    }

    override fun toString(): String =
        "PlayerConfig(isChromecastEnabled=$isChromecastEnabled, isRemoteActionsEnabled=$isRemoteActionsEnabled, " +
            "muxConfig=$muxConfig, isLayoutRtl=$isLayoutRtl)"

    companion object {
        @JvmField
        val DEFAULT = PlayerConfig()
    }
}
