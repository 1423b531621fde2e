package com.galrefen.sdk.android.settings

import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig

/**
 * Attaches the caller's player and UI config to the resolved settings before handing them on.
 */
class ResolveSettingsTask(
	private val playerConfig: PlayerConfig,
	private val uiConfig: UiConfig,
	private val result: SettingsResolver.Result
): SettingsResolver.Result {

	/** Works on a copy, so the in-memory cache keeps no caller's config. */
	override fun onResolved(settings: PlayerSettings) {
		val own = settings.copy()
		own.playerConfig = playerConfig
		own.uiConfig = uiConfig
		result.onResolved(own)
	}

	override fun onError(throwable: Throwable) {
		result.onError(throwable)
	}
}
