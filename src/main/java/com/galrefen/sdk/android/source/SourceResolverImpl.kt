/*
 * Resolves a playable source for the player along one of three paths: a downloaded copy paired
 * with the current auth token, a live resolve or a VOD resolve. Each path runs as an Rx chain
 * subscribed on the io scheduler and hands its outcome to the caller's Result on the Android main
 * thread. All running subscriptions share one CompositeDisposable. Cast custom data is built
 * separately, from the auth token, the source's watch context and seek limits, and the API config.
 */
package com.galrefen.sdk.android.source

import android.content.Context

import com.telrorix.shield.downloads.DownloadProviderImpl
import com.alletec.doris.annotation.VttAnnotationParser
import com.alletec.doris.annotation.VttAnnotationParserImpl
import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.common.ad.AdMacroHeadersProvider
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackService
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.WatchContext
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.source.ad.AdConfigParser
import com.galrefen.sdk.android.source.analytics.AnalyticsPropertiesFactory
import com.galrefen.sdk.android.source.pal.PalSdkNonceResolver
import com.galrefen.sdk.android.utils.JwtDecoder

import resolve.AuthAssetPairer
import resolve.ContentResolvedConsumer
import resolve.DownloadStarter
import resolve.ErrorResultConsumer
import resolve.LiveResolver
import resolve.ResolveErrorConsumer
import resolve.SuccessResultConsumer
import resolve.VodErrorConsumer
import resolve.VodResolver
import resolve.VodResultConsumer

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The playbackService default is built from apiConfig and authManager, which Kotlin allows because
 * both are declared earlier in the parameter list; palSdkService may be null.
 */
class SourceResolverImpl(
    appContext: Context,
    authManager: AuthManager,
    apiConfig: ApiConfig,
    settings: PlayerSettings,
    playbackService: PlaybackService = PlaybackServiceImpl.getInstance(apiConfig, authManager),
    palSdkService: PalSdkService? = null,
    adMacrosProvider: AdMacroHeadersProvider
) : SourceResolver {

    private val context = appContext
    private val authManager = authManager
    private val apiConfig = apiConfig
    internal val settings = settings
    internal val playbackService = playbackService
    /**
     * This must stay above contentDataBuilder, since property initialisers run top to bottom and
     * this same instance is passed to it.
     */
    internal val palSdkNonceResolver = PalSdkNonceResolver(appContext, palSdkService, settings, apiConfig)
    internal val playbackHeaderFactory = PlaybackHeaderFactory(appContext, adMacrosProvider, apiConfig, settings)
    internal val contentDataBuilder = ContentDataBuilder(
        settings,
        apiConfig,
        AdConfigParser(),
        AnalyticsPropertiesFactory(settings, apiConfig),
        palSdkNonceResolver
    )
    internal val vttAnnotationParser: VttAnnotationParser = VttAnnotationParserImpl()
    /**
     * Holds the subscriptions of resolve calls still running, so they can be disposed together.
     */
    private val disposables = CompositeDisposable()

    override fun resolveSource(resolvableSource: ResolvableSource, result: SourceResolver.Result) {
        // The downloaded-content preference is checked first, so a live source with this flag
        // still takes the download path.
        if (resolvableSource.isPreferDownloadedContent) {
            val download = DownloadProviderImpl.getInstance(context).getDownload(resolvableSource.id, false)
            // zip combines the first token with the first download emission, the second with the
            // second, and so on, through AuthAssetPairer before DownloadStarter maps each pair.
            // The DisposableContainer overload adds the subscription to disposables and removes it
            // once the stream ends.
            Observable
                .zip(authManager.authTokenObservable, download, AuthAssetPairer)
                .map(DownloadStarter(this, resolvableSource))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    SuccessResultConsumer(result),
                    ErrorResultConsumer(result),
                    {},
                    disposables
                )
        } else if (resolvableSource.isLive) {
            resolveLiveSource(resolvableSource, result)
        } else {
            resolveVodSource(resolvableSource, result)
        }
    }

    private fun resolveLiveSource(source: ResolvableSource, result: SourceResolver.Result) {
        // The id must parse as a decimal Int: "42" gives 42, while "abc" or "2147483648" gives
        // null, and the caller then gets the error at once without subscribing to the token
        // stream.
        val sourceId = source.id.toIntOrNull()
        if (sourceId == null) {
            result.onError(NumberFormatException("Invalid live source id: ${source.id}"))
            return
        }

        // flatMap lets LiveResolver return an inner Observable for each token, so every token
        // emission can start another resolve whose results all reach the consumers.
        authManager.authTokenObservable
            .flatMap(LiveResolver(this, source, sourceId))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ContentResolvedConsumer(result),
                ResolveErrorConsumer(result),
                {},
                disposables
            )
    }

    private fun resolveVodSource(source: ResolvableSource, result: SourceResolver.Result) {
        val sourceId = source.id.toIntOrNull()
        if (sourceId == null) {
            result.onError(NumberFormatException("Invalid vod source id: ${source.id}"))
            return
        }

        // subscribeOn still moves the upstream subscription to io wherever it sits in the chain,
        // so results reach the consumers on the main thread just as in the live path.
        authManager.authTokenObservable
            .flatMap(VodResolver(this, source, sourceId))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                VodResultConsumer(result),
                VodErrorConsumer(result),
                {},
                disposables
            )
    }

    override fun resolveCastCustomData(
        resolvableSource: ResolvableSource,
        result: SourceResolver.CastResult
    ) {
        authManager.getAuthToken { authToken ->
            sendCastResult(this, resolvableSource, result, authToken)
        }
    }

    companion object {
        private fun sendCastResult(
            impl: SourceResolverImpl,
            source: ResolvableSource,
            result: SourceResolver.CastResult,
            authToken: String?
        ) {
            val sub = JwtDecoder.getUserId(authToken)

            // Any exception while mapping the watch context turns into null, so cast data is still
            // sent; the owner id is filled in only for a watchlist context.
            val watchContext: CastCustomData.WatchContext? = runCatching {
                source.watchContext?.run {
                    CastCustomData.WatchContext(id, type?.rawValue, (this as? WatchContext.WatchlistContext)?.ownerExternalId)
                }
            }.getOrNull()

            // This is null when the source has no limited seek range.
            val seekRange = source.limitedSeekRange?.let {
                CastCustomData.SeekableRangeLimits.create(
                    it.originalStartTimeMs,
                    it.originalEndTimeMs
                )
            }

            val resolutionData: CastCustomData.CastResolutionData = CastCustomData.CastResolutionData(source.isLive)

            // The session data carries the realm, the environment value and the user id taken from
            // the token.
            val sessionData: CastCustomData.CastSessionData =
                CastCustomData.CastSessionData(impl.apiConfig.realm, impl.apiConfig.env.value, sub)

            result.onResolved(
                CastCustomData(
                    "resolvable",
                    "dice",
                    watchContext,
                    resolutionData,
                    sessionData,
                    seekRange
                )
            )
        }
    }
}
