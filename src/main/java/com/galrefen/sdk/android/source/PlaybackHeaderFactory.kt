package com.galrefen.sdk.android.source

import android.content.Context
import com.alletec.doris.common.ad.AdMacroHeadersProvider
import com.alletec.doris.sdk.playback.ApiConfig
import com.galrefen.sdk.android.settings.PlayerSettings

/**
 * Builds the headers of a playback detail request: the device's ad macros, then the app's own
 * (ApiConfig.adsMacroHeaders, which win on the same name), then the PAL nonce when there is one
 * and the platform allows it.
 */
internal class PlaybackHeaderFactory(
    private val appContext: Context,
    private val adMacroHeadersProvider: AdMacroHeadersProvider,
    private val apiConfig: ApiConfig,
    private val settings: PlayerSettings,
) {

    fun create(palNonce: String?): Map<String, String> {
        val headers = LinkedHashMap(adMacroHeadersProvider.getAdMacroHeaders())
        apiConfig.adsMacroHeaders?.let { headers.putAll(it) }
        if (!palNonce.isNullOrEmpty() && settings.isPalSdkAmtHeaderAllowed) {
            headers[HEADER_PAL_NONCE] = palNonce
        }
        return headers
    }

    companion object {
        const val HEADER_PAL_NONCE = "CM-PAL-NONCE"
    }
}
