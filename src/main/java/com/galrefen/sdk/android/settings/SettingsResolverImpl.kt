/*
 * Resolves player settings, either from an in-memory cache or by fetching init data through the
 * playback service. A cached entry is reused only while its language code matches the current
 * content language. Otherwise the fetch is mapped by SettingsMapper, stored by
 * SettingsStoreFunction and, on any failure, replaced by the preference copy via
 * RealmFallbackFunction. The outcome is delivered on the main thread to ResolvedConsumer or
 * ErrorResultConsumer. createPlayerSettings turns an init response into a PlayerSettings by
 * layering server values over the defaults.
 */
package com.galrefen.sdk.android.settings

import android.content.Context
import cache.CachedSettings
import com.alletec.doris.common.ad.format.AdSeekBarScope
import com.alletec.doris.common.ad.ui.AdLabels
import com.alletec.doris.entity.SeekInterval
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackService
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.utils.ColorEx
import com.alletec.doris.utils.isFireTv
import com.alletec.doris.utils.isMetaQuest
import com.alletec.doris.utils.isTv
import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig
import com.galrefen.sdk.android.utils.GalrefenSharedPreferences
import com.galrefen.sdk.android.utils.toColorInt
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class SettingsResolverImpl(
	val context: Context,
	authManager: AuthManager,
	val apiConfig: ApiConfig
): SettingsResolver {

	val preferences = GalrefenSharedPreferences(context)
	val playbackService: PlaybackService = PlaybackServiceImpl.getInstance(apiConfig, authManager)

	/**
	 * Holds the subscription of each fetch; the shown code only adds to it.
	 */
	val disposables = CompositeDisposable()
	/**
	 * Written on the io thread by SettingsStoreFunction and read on the caller's thread in
	 * resolveSettings, so volatile makes a stored entry visible to the next call.
	 */
	@Volatile
	internal var cachedSettings: CachedSettings? = null

	/**
	 * Wraps the configs and callback in a ResolveSettingsTask and hands it to the single-argument
	 * overload, which then reports to that task.
	 */
	override fun resolveSettings(playerConfig: PlayerConfig,
	                             uiConfig: UiConfig,
	                             result: SettingsResolver.Result) = resolveSettings(
		ResolveSettingsTask(playerConfig, uiConfig, result)
	)

	override fun resolveSettings(result: SettingsResolver.Result) {
		val cachedSettings = this.cachedSettings
		// A change of content language makes the cached entry miss, which forces a fresh fetch for
		// the new language.
		if (cachedSettings != null && cachedSettings.languageCode == apiConfig.contentLanguageCode) {
			// Hands out copy() of the cached object rather than the instance held in the cache.
			result.onResolved(cachedSettings.settings.copy())
		} else {
			// Mapping runs before storing, so only successfully mapped settings are cached.
			// onErrorReturn sits after both steps and so catches failures from init, mapping or
			// storing. subscribeOn puts the whole chain on io, and observeOn moves the callbacks
			// to the main thread. The completion action is empty, and the subscription is added to
			// disposables.
			playbackService.init()
				.map(SettingsMapper(this))
				.map(SettingsStoreFunction(this))
				.onErrorReturn(RealmFallbackFunction(this))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribe(ResolvedConsumer(result), ErrorResultConsumer(result), {}, disposables)
		}
	}

	fun createPlayerSettings(init: HttpResponse.Init): PlayerSettings {
		// Starting from a copy of DEFAULT keeps defaults for every field not set below and leaves
		// DEFAULT itself untouched.
		val settings = PlayerSettings.DEFAULT.copy()
		settings.videoApiVersion = init.settings.videoApiVersion
		settings.liveApiVersion = init.settings.liveApiVersion
		settings.primaryColor = init.settings.subSettings?.primaryColor.toColorInt()
		settings.backgroundColor = init.settings.subSettings?.bgColor.toColorInt()
		// Without a server key, an environment-specific default is chosen from apiConfig.env.
		settings.muxKey = init.settings.subSettings?.muxKey ?: PlayerSettings.defaultMuxKey(apiConfig.env)
		settings.convivaKey = init.settings?.subSettings?.convivaCustomerKey
		settings.showMuxTitles = init.settings.isMuxTitlesEnabled
		settings.chromecastEnabled = init.settings.appSettings?.android?.isChromecastEnabled ?: false
		settings.appStoreUrl = init.settings.appSettings?.android?.appStoreUrl
		settings.translations = init.labels.translations
		settings.pritenixConfigId = init.settings.pritenixConfigId
		settings.hideAdUiElements = init.settings.shouldHideAdUiElements()
		settings.isWhyThisAdIconEnabled = init.settings.palSdkConfiguration?.isWhyThisAdIconEnabled ?: false
		settings.isPalSdkEnabled = init.settings.palSdkConfiguration?.isEnabled ?: false
		// True only when a PAL configuration exists and allows the MEDIATAILOR header type;
		// otherwise false.
		settings.isPalSdkAmtHeaderAllowed = init.settings.palSdkConfiguration
			?.isPalSdkHeaderAllowed(HttpResponse.PalSdkHeaderAllowType.MEDIATAILOR) ?: false
		settings.isOmSdkEnabled = init.settings.isOmSdkEnabled
		settings.isLoopPauseAdsEnabled = init.settings.isLoopPauseAdsEnabled
		settings.isPauseAdsEnabled = init.settings.isPauseAdsEnabled
		settings.isTreatAllOverlayAdsAsPauseAds = init.settings.isTreatAllOverlayAdsAsPauseAds
		settings.isBrightlineSdkEnabled = init.settings.isBrightlineSdkEnabled
		val appSettings = init.settings.appSettings
		// Platform-specific config id, falling back to the Android TV and then the generic Android one
		settings.brightlineConfigId = when {
			context.isMetaQuest() -> appSettings?.metaQuest?.brightlineConfigId
				?: appSettings?.androidTv?.brightlineConfigId
				?: appSettings?.android?.brightlineConfigId
			context.isFireTv() -> appSettings?.fireTv?.brightlineConfigId
				?: appSettings?.androidTv?.brightlineConfigId
				?: appSettings?.android?.brightlineConfigId
			context.isTv() -> appSettings?.androidTv?.brightlineConfigId
				?: appSettings?.android?.brightlineConfigId
			else -> appSettings?.android?.brightlineConfigId
		}
		settings.isInfillionSdkEnabled = init.settings.isInfillionSdkEnabled
		// Labels come straight from the translations map, so a missing key yields null for that
		// label.
		settings.adLabels = AdLabels(
			settings.translations["learnMore"],
			settings.translations["skipAdIn"],
			settings.translations["skipAd"],
			settings.translations["adCountDown"]
		)
		settings.adSeekBarScope = AdSeekBarScope.from(init.settings.seekBarDuringAdBreak)
		// The seek bar hex color goes through ColorEx.colorFrom together with a fixed fallback
		// int.
		settings.adColor = ColorEx.colorFrom(init.settings.seekBarHexColor, -1291845888)
		settings.adCountDownDurationPattern = settings.translations["adCountDownDurationPattern"]
		settings.adCountDownTimePattern = settings.translations["adCountDownTimePattern"]
		settings.adCountDownRemainingPattern = settings.translations["adCountDownRemainingPattern"]
		settings.adCountDownBreakDurationPattern = settings.translations["adCountDownBreakDurationPattern"]
		settings.adCountDownBreakTimePattern = settings.translations["adCountDownBreakTimePattern"]
		settings.adCountDownBreakRemainingPattern = settings.translations["adCountDownBreakRemainingPattern"]
		settings.adsConfigurationEnabled = init.settings.isAdsConfigurationEnabled
		// Seek intervals arrive in seconds and are converted to milliseconds
		val seekForwardVod = (init.settings.subSettings?.seekIntervalForVod?.forward
			?: init.settings.seekForwardIntervalInSecondsForVod ?: 30L) * 1000L
		val seekBackwardVod = (init.settings.subSettings?.seekIntervalForVod?.backward
			?: init.settings.seekBackwardIntervalInSecondsForVod ?: 30L) * 1000L
		val seekForwardLive = (init.settings.subSettings?.seekIntervalForLive?.forward
			?: init.settings.seekForwardIntervalInSecondsForLive ?: 30L) * 1000L
		val seekBackwardLive = (init.settings.subSettings?.seekIntervalForLive?.backward
			?: init.settings.seekBackwardIntervalInSecondsForLive ?: 30L) * 1000L
		// SeekInterval takes the backward value first and the forward value second.
		settings.seekIntervalVod = SeekInterval(seekBackwardVod, seekForwardVod)
		settings.seekIntervalLive = SeekInterval(seekBackwardLive, seekForwardLive)
		settings.liveWatermarkUrl = init.settings.subSettings?.watermarkUrl
		settings.liveWatermarkPosition = init.settings.subSettings?.watermarkPosition
		settings.audioToSubtitleLanguages = init.settings.audioSubtitleLanguages?.audioToSubtitleLanguages
		settings.defaultDataSaverMode = init.settings.defaultDataSaverMode
		settings.dataSaverThreshold = init.settings.dataSaverThreshold
		// These patterns are overridden only when a translation exists; otherwise the defaults
		// from DEFAULT stay.
		settings.translations["remainingTimePattern"]?.let { settings.remainingTimePattern = it }
		settings.translations["currentTimePattern"]?.let { settings.currentTimePattern = it }
		settings.translations["durationPattern"]?.let { settings.durationPattern = it }
		settings.isEpgLiveTimePatternEnabled = init.settings.isEpgLiveTimePatternEnabled
		return settings
	}

}
