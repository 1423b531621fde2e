package com.galrefen.sdk.android.settings

import io.reactivex.rxjava3.functions.Consumer

/** Hands the resolved (or fallback) settings to the result, on the main thread. */
class ResolvedConsumer(
	private val result: SettingsResolver.Result
): Consumer<Any> {

	override fun accept(settings: Any) {
		result.onResolved(settings as PlayerSettings)
	}
}
