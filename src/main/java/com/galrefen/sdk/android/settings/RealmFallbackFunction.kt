/*
 * On a failed fetch, substitutes the settings last saved to preferences, or rethrows the original
 * error.
 */
package com.galrefen.sdk.android.settings

import io.reactivex.rxjava3.functions.Function

class RealmFallbackFunction(
	private val settingsResolver: SettingsResolverImpl
): Function<Any, Any> {

	override fun apply(t: Any): Any {
		val error = t as Throwable
		return settingsResolver.preferences.getRealmSettings() ?: throw error
	}

}
