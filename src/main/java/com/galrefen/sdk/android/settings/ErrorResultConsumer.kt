/*
 * Forwards an Rx error to the resolver result's onError, casting it to Throwable.
 */
package com.galrefen.sdk.android.settings

import io.reactivex.rxjava3.functions.Consumer

class ErrorResultConsumer(
	private val result: SettingsResolver.Result
): Consumer<Any> {

	override fun accept(throwable: Any) {
		result.onError(throwable as Throwable)
	}

}
