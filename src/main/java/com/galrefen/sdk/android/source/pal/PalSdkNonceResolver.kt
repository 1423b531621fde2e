/*
 * Produces the nonce string that goes with an ad request. It builds PAL SDK request data from the
 * source, the auth token and player settings, then hands that data to the optional PalSdkService.
 * resolve picks the ad type and calls createPalSdkData, which fills in the builder. Open
 * Measurement partner fields are added only for two ad types, when enabled and not on TV. When no
 * service call is made, the result is a single empty string rather than an error or an empty
 * stream.
 */
package com.galrefen.sdk.android.source.pal

import android.content.Context
import androidx.media3.common.util.Util
import com.alletec.doris.common.ad.pal.PalSdkData
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.entity.AdType
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.utils.ScreenUtils
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.utils.JwtDecoder
import io.reactivex.rxjava3.core.Observable

internal class PalSdkNonceResolver constructor(
    private val appContext: Context,
    private val palSdkService: PalSdkService?,
    private val playerSettings: PlayerSettings,
    private val apiConfig: ApiConfig
) {
    private companion object {
        const val PLAYER_NAME = "Galrefen SDK - Android Mobile"
        const val PLAYER_VERSION = "2.9.4"
    }

    /**
     * The ad type is AMT_SSAI only when a service exists and the AMT header is allowed. In every
     * other case the method returns Observable.just(""), and the ?: repeats that fallback if the
     * service turns out to be null at the call.
     */
    fun resolve(resolvableSource: ResolvableSource, authToken: String): Observable<String> {
        val adType = AdType.AMT_SSAI.takeIf { palSdkService != null && playerSettings.isPalSdkAmtHeaderAllowed }
        return if (adType != null) {
            palSdkService?.generateNonceForAdRequest(createPalSdkData(resolvableSource, authToken, adType)) ?: Observable.just("")
        } else {
            Observable.just("")
        }
    }

    fun createPalSdkData(
        source: ResolvableSource,
        authToken: String,
        adType: AdType?
    ): PalSdkData {
        // The description URL joins the base URL, a segment chosen by liveness and the source id,
        // so a live source with id 42 gives <baseUrl>/live/42.
        val type = if (source.isLive) "live" else "video"
        val appUrl = "${apiConfig.baseUrl}/$type/${source.id}"
        val ppid = JwtDecoder.getAdsId(authToken)

        // Continuous playback is flagged whenever the source carries any watch context, whatever
        // its contents.
        val palSdkBuilder = PalSdkData.Builder()
            .setDescriptionUrl(appUrl)
            .setIconsSupported(playerSettings.isWhyThisAdIconEnabled)
            .setPlayerType(PLAYER_NAME)
            .setPlayerVersion(PLAYER_VERSION)
            .setPpid(ppid)
            .setSupportedApiFrameworks(intArrayOf(2))
            .setVideoPlayerWidth(ScreenUtils.getScreenWidth())
            .setVideoPlayerHeight(ScreenUtils.getScreenHeight())
            .setContinuousPlayback(source.watchContext != null)

        // Open Measurement partner data is only set on non-TV devices
        if (playerSettings.isOmSdkEnabled && !Util.isTv(appContext)) {
            // Both listed ad types set a partner name and version and replace the base
            // supported-frameworks array set above with a longer one. Any other ad type, including
            // null, keeps the base values.
            when (adType) {
                AdType.YO_SSAI -> {
                    palSdkBuilder.setOmidPartnerName("velnodex")
                    palSdkBuilder.setOmidPartnerVersion("1.1.1")
                    palSdkBuilder.setSupportedApiFrameworks(intArrayOf(2, 7))
                }

                AdType.AMT_SSAI -> {
                    palSdkBuilder.setOmidPartnerName("amazon2")
                    palSdkBuilder.setOmidPartnerVersion("1.0.0")
                    palSdkBuilder.setSupportedApiFrameworks(intArrayOf(2, 7))
                }

                else -> {
                    // ignore
                }
            }
        }
        return palSdkBuilder.build()
    }
}
