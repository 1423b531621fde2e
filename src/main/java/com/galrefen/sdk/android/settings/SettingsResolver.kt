package com.galrefen.sdk.android.settings

import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig

interface SettingsResolver {

    /** Resolves the platform's settings as they are. */
    fun resolveSettings(result: Result)

    /** Resolves the platform's settings and attaches the caller's player and UI config to them. */
    fun resolveSettings(playerConfig: PlayerConfig, uiConfig: UiConfig, result: Result)

    interface Result {
        fun onResolved(settings: PlayerSettings)
        fun onError(throwable: Throwable)
    }
}
