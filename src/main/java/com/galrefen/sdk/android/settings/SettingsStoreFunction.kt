/*
 * Persists each freshly mapped settings object to preferences and to the in-memory cache keyed by
 * the current content language, then passes it on unchanged.
 */
package com.galrefen.sdk.android.settings

import cache.CachedSettings
import io.reactivex.rxjava3.functions.Function

class SettingsStoreFunction(
	private val settingsResolver: SettingsResolverImpl
): Function<Any, Any> {

	override fun apply(t: Any): Any {
		val settings = t as PlayerSettings
		settingsResolver.preferences.setRealmSettings(settings)
		settingsResolver.cachedSettings = CachedSettings(settingsResolver.apiConfig.contentLanguageCode, settings)
		return settings
	}
}
