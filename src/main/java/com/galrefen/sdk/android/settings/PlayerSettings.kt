/*
 * Holds the player's configuration as mutable properties: player and UI configs, API versions,
 * colours, translations, analytics keys, ad options and time-format patterns. Fresh instances take
 * each property's initializer, and the companion keeps a replaceable DEFAULT instance plus a
 * helper that picks a Mux key per API environment. copy() builds a new instance field by field,
 * giving it its own maps, seek intervals and ad labels while sharing configs and strings. toString
 * renders the fields for logging, except uiConfig, translations, defaultDataSaverMode and
 * dataSaverThreshold.
 */
package com.galrefen.sdk.android.settings

import android.graphics.Color
import com.alletec.doris.common.ad.format.AdSeekBarScope
import com.alletec.doris.common.ad.ui.AdLabels
import com.alletec.doris.entity.SeekInterval
import com.alletec.doris.sdk.playback.ApiConfig
import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig

class PlayerSettings {

    companion object {
        /**
         * A var, so module code can swap the shared default at runtime; anything that cached the
         * old reference keeps seeing the old object.
         */
        internal var DEFAULT: PlayerSettings = PlayerSettings()

        const val PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY"

        const val MUX_DEVELOPMENT_KEY = "YOUR_MUX_DEVELOPMENT_KEY"
        const val MUX_PRODUCTION_KEY = "YOUR_MUX_PRODUCTION_KEY"

        /**
         * Only PRODUCTION gets the production key; every other Env value falls to the else branch.
         * For example, a non-production environment such as staging returns MUX_DEVELOPMENT_KEY.
         */
        internal fun defaultMuxKey(env: ApiConfig.Env): String = when (env) {
            ApiConfig.Env.PRODUCTION -> MUX_PRODUCTION_KEY
            else -> MUX_DEVELOPMENT_KEY
        }
    }

    @Transient
    internal var playerConfig: PlayerConfig = PlayerConfig.DEFAULT

    @Transient
    internal var uiConfig: UiConfig = UiConfig.DEFAULT

    /**
     * The video and live API versions are separate fields, so one can change without the other.
     */
    internal var videoApiVersion = 4

    internal var liveApiVersion = 4

    /**
     * Colours are packed ARGB ints as used by android.graphics.Color.
     */
    var primaryColor: Int = Color.RED

    var backgroundColor: Int = Color.BLACK

    /**
     * This map is public and mutable, so callers can edit it in place. copy() gives the new
     * instance its own HashMap so such edits don't cross between copies.
     */
    var translations: MutableMap<String, String> = HashMap()

    /**
     * Nullable and unset by default. defaultMuxKey in the companion can produce a key per
     * environment when this is null.
     */
    internal var muxKey: String? = null

    internal var convivaKey: String? = null

    internal var convivaDebug: Boolean = false

    internal var convivaDebugProxyUrl: String? = null

    internal var showMuxTitles: Boolean = true

    var chromecastEnabled: Boolean = false

    internal var appStoreUrl: String? = null

    /**
     * VOD and live keep separate SeekInterval objects, and copy() copies each one so the two
     * instances don't share them.
     */
    internal var seekIntervalVod: SeekInterval = SeekInterval()

    internal var seekIntervalLive: SeekInterval = SeekInterval()

    internal var pritenixConfigId: String? = null

    internal var hideAdUiElements: Boolean = false

    internal var isWhyThisAdIconEnabled: Boolean = false

    internal var isPalSdkEnabled: Boolean = false

    internal var isPalSdkAmtHeaderAllowed: Boolean = false

    internal var isOmSdkEnabled: Boolean = false

    internal var isLoopPauseAdsEnabled: Boolean = false

    internal var isPauseAdsEnabled: Boolean = false

    internal var isTreatAllOverlayAdsAsPauseAds: Boolean = false

    internal var isBrightlineSdkEnabled: Boolean = false

    internal var brightlineConfigId: String? = null

    internal var isInfillionSdkEnabled: Boolean = false

    internal var adLabels: AdLabels? = null

    internal var adSeekBarScope: AdSeekBarScope = AdSeekBarScope.OFF

    /**
     * The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as Long. toInt() keeps the
     * low 32 bits, giving a negative Int with the same bit pattern in the ARGB form Android
     * expects.
     */
    internal var adColor: Int = 0xB2FFFF00.toInt()

    /**
     * The six countdown patterns default to null, and copy() carries each one over by reference.
     */
    internal var adCountDownDurationPattern: String? = null

    internal var adCountDownTimePattern: String? = null

    internal var adCountDownRemainingPattern: String? = null

    internal var adCountDownBreakDurationPattern: String? = null

    internal var adCountDownBreakTimePattern: String? = null

    internal var adCountDownBreakRemainingPattern: String? = null

    internal var adsConfigurationEnabled: Boolean = false

    internal var liveWatermarkPosition: String? = null

    internal var liveWatermarkUrl: String? = null

    /**
     * Declared as a read-only Map but copied into a HashMap by copy(), so the copy doesn't hold
     * the caller's map object.
     */
    internal var audioToSubtitleLanguages: Map<String, String>? = null

    internal var defaultDataSaverMode: String? = null

    internal var dataSaverThreshold: Int? = null

    /**
     * The remaining, current and duration patterns start with the same literal but are independent
     * fields, so each can be overridden on its own.
     */
    internal var remainingTimePattern: String = "%SIGN%[%H%:]%M?%:%SS%"

    internal var currentTimePattern: String = "%SIGN%[%H%:]%M?%:%SS%"

    internal var durationPattern: String = "%SIGN%[%H%:]%M?%:%SS%"

    internal var isEpgLiveTimePatternEnabled: Boolean = false

    /**
     * Builds a new instance from its defaults and then overwrites every field, so a field added
     * later must also be added here or the copy keeps its initializer value. Configs, strings,
     * enums and primitives are assigned by reference or value, while translations, seek intervals,
     * adLabels and audioToSubtitleLanguages are rebuilt.
     */
    internal fun copy(): PlayerSettings {
        val settings = PlayerSettings()
        settings.playerConfig = playerConfig
        settings.uiConfig = uiConfig
        settings.videoApiVersion = videoApiVersion
        settings.liveApiVersion = liveApiVersion
        settings.primaryColor = primaryColor
        settings.backgroundColor = backgroundColor
        // Wrapping in a new HashMap gives a shallow copy. Keys and values are Strings and can't be
        // changed, so the two maps stay fully independent.
        settings.translations = HashMap(translations)
        settings.muxKey = muxKey
        settings.convivaKey = convivaKey
        settings.convivaDebug = convivaDebug
        settings.convivaDebugProxyUrl = convivaDebugProxyUrl
        settings.showMuxTitles = showMuxTitles
        settings.chromecastEnabled = chromecastEnabled
        settings.appStoreUrl = appStoreUrl
        settings.seekIntervalVod = seekIntervalVod.copy()
        settings.seekIntervalLive = seekIntervalLive.copy()
        settings.pritenixConfigId = pritenixConfigId
        settings.hideAdUiElements = hideAdUiElements
        settings.isWhyThisAdIconEnabled = isWhyThisAdIconEnabled
        settings.isPalSdkEnabled = isPalSdkEnabled
        settings.isPalSdkAmtHeaderAllowed = isPalSdkAmtHeaderAllowed
        settings.isOmSdkEnabled = isOmSdkEnabled
        settings.isLoopPauseAdsEnabled = isLoopPauseAdsEnabled
        settings.isPauseAdsEnabled = isPauseAdsEnabled
        settings.isTreatAllOverlayAdsAsPauseAds = isTreatAllOverlayAdsAsPauseAds
        settings.isBrightlineSdkEnabled = isBrightlineSdkEnabled
        settings.brightlineConfigId = brightlineConfigId
        settings.isInfillionSdkEnabled = isInfillionSdkEnabled
        // Read into a local so the null check and the constructor call use one snapshot of the
        // var. A new AdLabels is built from its four labels instead of sharing the original
        // object.
        val labels = adLabels
        settings.adLabels = if (labels != null) {
            AdLabels(labels.learnMoreLabel, labels.skipCountDownLabel, labels.skipLabel, labels.adCountDownLabel)
        } else null
        settings.adSeekBarScope = adSeekBarScope
        settings.adColor = adColor
        settings.adCountDownDurationPattern = adCountDownDurationPattern
        settings.adCountDownTimePattern = adCountDownTimePattern
        settings.adCountDownRemainingPattern = adCountDownRemainingPattern
        settings.adCountDownBreakDurationPattern = adCountDownBreakDurationPattern
        settings.adCountDownBreakTimePattern = adCountDownBreakTimePattern
        settings.adCountDownBreakRemainingPattern = adCountDownBreakRemainingPattern
        settings.adsConfigurationEnabled = adsConfigurationEnabled
        settings.liveWatermarkPosition = liveWatermarkPosition
        settings.liveWatermarkUrl = liveWatermarkUrl
        val languages = audioToSubtitleLanguages
        // A null map stays null rather than becoming an empty map, so "not set" survives the copy.
        settings.audioToSubtitleLanguages = if (languages != null) HashMap(languages) else null
        settings.defaultDataSaverMode = defaultDataSaverMode
        settings.dataSaverThreshold = dataSaverThreshold
        settings.remainingTimePattern = remainingTimePattern
        settings.currentTimePattern = currentTimePattern
        settings.durationPattern = durationPattern
        settings.isEpgLiveTimePatternEnabled = isEpgLiveTimePatternEnabled
        return settings
    }

    /**
     * Builds one string by concatenation for logs. Nullable fields print as "null" through string
     * templates, and map and config fields use their own toString.
     */
    override fun toString(): String {
        return "PlayerSettings(" +
            "playerConfig=$playerConfig, " +
            "videoApiVersion=$videoApiVersion, " +
            "liveApiVersion=$liveApiVersion, " +
            "primaryColor=$primaryColor, " +
            "backgroundColor=$backgroundColor, " +
            "muxKey=$muxKey, " +
            "convivaKey=$convivaKey, " +
            "convivaDebug=$convivaDebug, " +
            "convivaDebugProxyUrl=$convivaDebugProxyUrl, " +
            "showMuxTitles=$showMuxTitles, " +
            "chromecastEnabled=$chromecastEnabled, " +
            "appStoreUrl=$appStoreUrl, " +
            "seekIntervalVod=$seekIntervalVod, " +
            "seekIntervalLive=$seekIntervalLive, " +
            "pritenixConfigId=$pritenixConfigId, " +
            "hideAdUiElements=$hideAdUiElements, " +
            "isWhyThisAdIconEnabled=$isWhyThisAdIconEnabled, " +
            "isPalSdkEnabled=$isPalSdkEnabled, " +
            "isPalSdkAmtHeaderAllowed=$isPalSdkAmtHeaderAllowed, " +
            "isOmSdkEnabled=$isOmSdkEnabled, " +
            "isLoopPauseAdsEnabled=$isLoopPauseAdsEnabled, " +
            "isPauseAdsEnabled=$isPauseAdsEnabled, " +
            "isTreatAllOverlayAdsAsPauseAds=$isTreatAllOverlayAdsAsPauseAds, " +
            "isBrightlineSdkEnabled=$isBrightlineSdkEnabled, " +
            "brightlineConfigId=$brightlineConfigId, " +
            "isInfillionSdkEnabled=$isInfillionSdkEnabled, " +
            "adLabels=$adLabels, " +
            "adSeekBarScope=$adSeekBarScope, " +
            "adColor=$adColor, " +
            "adCountDownDurationPattern=$adCountDownDurationPattern, " +
            "adCountDownTimePattern=$adCountDownTimePattern, " +
            "adCountDownRemainingPattern=$adCountDownRemainingPattern, " +
            "adCountDownBreakDurationPattern=$adCountDownBreakDurationPattern, " +
            "adCountDownBreakTimePattern=$adCountDownBreakTimePattern, " +
            "adCountDownBreakRemainingPattern=$adCountDownBreakRemainingPattern, " +
            "adsConfigurationEnabled=$adsConfigurationEnabled " +
            ")" +
            "liveWatermarkPosition=$liveWatermarkPosition, " +
            "liveWatermarkUrl=$liveWatermarkUrl, " +
            "audioToSubtitleLanguages=$audioToSubtitleLanguages, " +
            "remainingTimePattern=$remainingTimePattern, " +
            "currentTimePattern=$currentTimePattern, " +
            "durationPattern=$durationPattern, " +
            "isEpgLiveTimePatternEnabled=$isEpgLiveTimePatternEnabled"
    }
}
