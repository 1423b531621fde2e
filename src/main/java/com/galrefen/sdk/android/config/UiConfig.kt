package com.galrefen.sdk.android.config

/**
 * Chooses who draws the player's controls: the SDK's own UI (Default) or the app (Custom, where
 * the SDK only hosts the video surface).
 */
class UiConfig(val mode: UiMode = UiMode.Default) {

    enum class UiMode { Default, Custom }

    override fun toString(): String = "UiConfig(mode=$mode)"

    companion object {
        @JvmField
        val DEFAULT = UiConfig()
    }
}
