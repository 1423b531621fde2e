/*
 * Adapts SettingsResolverImpl.createPlayerSettings into an RxJava Function, so a stream of init
 * responses can be mapped to PlayerSettings.
 */
package com.galrefen.sdk.android.settings

import com.alletec.doris.sdk.playback.internal.HttpResponse
import io.reactivex.rxjava3.functions.Function

/** Maps the init response to PlayerSettings. */
class SettingsMapper(
	private val settingsResolver: SettingsResolverImpl
): Function<HttpResponse.Init, PlayerSettings> {

	override fun apply(init: HttpResponse.Init): PlayerSettings = settingsResolver.createPlayerSettings(init)
}
