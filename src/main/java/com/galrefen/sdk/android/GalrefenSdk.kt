/*
 * Builds and owns a player stack for one app screen. createPlayerManager attaches a lifecycle
 * observer to the given owner and asks the settings resolver for PlayerSettings. On success it
 * wires shared services, a local player, a cast player and an audio player into one
 * DorisMultiPlayer, which a PlayerManager wraps. The default mode builds the SDK's own UI and a
 * watermark plugin, while the custom mode hosts only a video surface. The observer forwards
 * lifecycle events to the PlayerManager once one exists, and resolver errors reach callers only
 * after GalrefenSdkErrorHandler.transform.
 */
package com.galrefen.sdk.android

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.util.Util
import com.alletec.doris.DorisMultiPlayer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.audio.DorisAudioPlayer
import com.alletec.doris.chromecast.CastDiscoveryManager
import com.alletec.doris.chromecast.CastPlayer
import com.alletec.doris.chromecast.CastPlayerSettings
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.SubtitlesPolicy
import com.alletec.doris.service.ActivityLifecycleService
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.service.PictureInPictureService
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.ui.DorisExtensionProvider
import com.alletec.doris.ui.DorisUiProviderFactory
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.host.PlayerSurfaceHost
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel
import com.galrefen.sdk.android.ads.AdBreaksManager
import com.galrefen.sdk.android.ads.AdMacroHeadersProviderImpl
import com.galrefen.sdk.android.beacon.BeaconServiceImpl
import com.galrefen.sdk.android.chromecast.CastAuthManagerImpl
import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.UiConfig
import com.galrefen.sdk.android.config.GalrefenSdkConfig
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.error.GalrefenSdkErrorHandler
import com.galrefen.sdk.android.lifecycle.CustomUiLifecycleManager
import com.galrefen.sdk.android.lifecycle.DefaultUiLifecycleManager
import com.galrefen.sdk.android.queue.QueueManagerImpl
import com.galrefen.sdk.android.queue.QueueServiceImpl
import com.galrefen.sdk.android.settings.DorisViewModelFactory
import com.galrefen.sdk.android.settings.PlayerSettings
import com.galrefen.sdk.android.settings.SettingsResolver
import com.galrefen.sdk.android.settings.SettingsResolverImpl
import com.galrefen.sdk.android.source.SourceResolverImpl
import com.galrefen.sdk.android.tracks.TracksManager
import com.galrefen.sdk.android.ui.PlayerManagerConfig
import com.galrefen.sdk.android.ui.PlayerManagerConfigToggles
import com.galrefen.sdk.android.ui.PlayerUiManager
import com.galrefen.sdk.android.ui.SimpleUiManager
import com.galrefen.sdk.android.utils.getUserAgent
import com.galrefen.sdk.android.vcid.PubNubManagerImpl
import com.galrefen.sdk.android.vcid.VcidPluginImpl
import java.util.Locale

/**
 * One instance keeps a single settings resolver, cast discovery manager and lifecycle observer for
 * its whole life. Each successful createPlayerManager call assigns a freshly built PlayerManager.
 */
class GalrefenSdk(
    private val context: Context,
    val config: GalrefenSdkConfig
) {
    /**
     * Assigned only inside the two build methods, after settings resolve. Until then the lifecycle
     * observer ignores events, and any other read would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerManager: PlayerManager

    /**
     * Remembers which Lifecycle currently holds lifecycleObserver, so that a later call with a
     * different owner can detach it from the old one first.
     */
    private var observedLifecycle: Lifecycle? = null

    /**
     * Built once and shared by resolveSettings and by both createPlayerManager branches.
     */
    private val settingsResolver = SettingsResolverImpl(
        context,
        config.authManager,
        config.apiConfig
    )

    /**
     * Route listening starts here at construction, before any lifecycle is observed. Afterwards
     * the observer restarts it on ON_START and stops it on ON_STOP.
     */
    private val castDiscoveryManager = CastDiscoveryManager(context).also {
        it.startRouteListener()
    }

    /**
     * A single observer instance is reused across owners, which lets createPlayerManager remove
     * and re-add it by reference. Lifecycle delivers catch-up events to a newly added observer at
     * once. Events that arrive before playerManager is built are dropped by the early return,
     * including the cast route start and stop.
     */
    private val lifecycleObserver = LifecycleEventObserver { _, event ->
        if (!::playerManager.isInitialized) return@LifecycleEventObserver
        when (event) {
            Lifecycle.Event.ON_CREATE -> playerManager.onCreate()
            Lifecycle.Event.ON_START -> {
                // Restarts route listening whenever the owner becomes visible again, pairing with
                // the stop on ON_STOP below.
                castDiscoveryManager.startRouteListener()
                playerManager.onStart()
            }
            Lifecycle.Event.ON_RESUME -> playerManager.onResume()
            Lifecycle.Event.ON_PAUSE -> playerManager.onPause()
            Lifecycle.Event.ON_STOP -> {
                castDiscoveryManager.stopRouteListener()
                playerManager.onStop()
            }
            Lifecycle.Event.ON_DESTROY -> playerManager.onDestroy()
            else -> { /* noop */ }
        }
    }

    /**
     * Resolves settings without building a player. Failures reach the caller only after mapping
     * through GalrefenSdkErrorHandler.
     */
    fun resolveSettings(result: SettingsResult) {
        // Uses the resolver overload that takes no player or UI config, unlike the calls in
        // createPlayerManager.
        settingsResolver.resolveSettings(object : SettingsResolver.Result {
            override fun onResolved(settings: PlayerSettings) {
                result.onSuccess(settings)
            }

            override fun onError(throwable: Throwable) {
                result.onError(GalrefenSdkErrorHandler.transform(throwable))
            }
        })
    }

    /**
     * Attaches the observer to the new owner, resolves settings with the given configs, then runs
     * the builder chosen by uiConfig.mode. result receives either the new PlayerManager or a
     * transformed error. The default path passes output to the UI provider factory, and the custom
     * path adapts it with asPlayerOutput.
     */
    fun createPlayerManager(
        lifecycleOwner: LifecycleOwner,
        playerConfig: PlayerConfig = PlayerConfig(),
        uiConfig: UiConfig = UiConfig(),
        output: DorisOutput,
        result: Result
    ) {
        // Removing from both the previously observed lifecycle and the new one before adding
        // leaves the observer registered on exactly one lifecycle, even when the same owner is
        // passed twice.
        observedLifecycle?.removeObserver(lifecycleObserver)
        lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
        lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        observedLifecycle = lifecycleOwner.lifecycle
        // Both branches resolve settings identically and differ only in which builder runs on
        // success.
        when (uiConfig.mode) {
            UiConfig.UiMode.Default -> {
                settingsResolver.resolveSettings(playerConfig, uiConfig, object : SettingsResolver.Result {
                    override fun onResolved(settings: PlayerSettings) {
                        // The builder assigns playerManager before it returns, so the property is
                        // initialized when result.onSuccess reads it on the next line.
                        createPlayerUiManagerInternal(settings, output)
                        result.onSuccess(playerManager)
                    }

                    override fun onError(throwable: Throwable) {
                        result.onError(GalrefenSdkErrorHandler.transform(throwable))
                    }
                })
            }
            UiConfig.UiMode.Custom -> {
                settingsResolver.resolveSettings(playerConfig, uiConfig, object : SettingsResolver.Result {
                    override fun onResolved(settings: PlayerSettings) {
                        // Custom mode hands the output's player and ad events to the player and
                        // builds no SDK UI, only a surface host.
                        createPlayerManagerInternal(settings, output.asPlayerOutput())
                        result.onSuccess(playerManager)
                    }

                    override fun onError(throwable: Throwable) {
                        result.onError(GalrefenSdkErrorHandler.transform(throwable))
                    }
                })
            }
        }
    }

    /**
     * Custom-mode build. It pairs a surface-only host and SimpleUiManager with the shared services
     * and the three players, and the multiplayer reports to the given output. Unlike the default
     * build, it sets no cast metadata listener, binds no UI and passes no vcid plugin, and its
     * lifecycle manager takes the player rather than a UI manager.
     */
    private fun createPlayerManagerInternal(settings: PlayerSettings, output: DorisPlayerOutput) {
        val beaconService = BeaconServiceImpl(config.authManager, config.apiConfig)
        // createService may return null. start runs only on a created service, and null is then
        // passed on to the source resolver, the container and PlayerManager.
        val palSdkService = PalSdkService.Factory.createService(context)
            ?.also { it.start() }
        val adMacroHeadersProvider = AdMacroHeadersProviderImpl(context, settings)
        // The resolver receives the application context rather than the caller's context, unlike
        // the other objects built here.
        val sourceResolver = SourceResolverImpl(
            context.applicationContext,
            config.authManager,
            config.apiConfig,
            settings,
            palSdkService = palSdkService,
            adMacrosProvider = adMacroHeadersProvider
        )
        val pipService = PictureInPictureService(context)
        // Its labels come from settings.translations, so this service can only be built after
        // settings resolve.
        val localizationService = createLocalizationService(settings.translations)
        val queueService = QueueServiceImpl(config.authManager, config.apiConfig)
        val activityLifecycleService = ActivityLifecycleService(context)
        // One container holds every service, and the local, cast and audio players all receive
        // this same instance.
        val container = ServiceContainer.Builder()
            .activityLifecycleService(activityLifecycleService)
            .beaconService(beaconService)
            .localizationService(localizationService)
            .palSdkService(palSdkService)
            .pipService(pipService)
            .queueService(queueService)
            .sourceResolverService(sourceResolver)
            .build()
        // The app supplies its own UI; the SDK only hosts the video surface
        val surfaceHost = PlayerSurfaceHost(DorisCoordinatorLayout(context))
        val uiManager = SimpleUiManager(surfaceHost)
        val playerBuilderExtensionProvider = DorisExtensionProvider(surfaceHost)
        val userAgent = config.apiConfig.getUserAgent(context)
        // The local player renders into surfaceHost's surface view. Its subtitle policy comes from
        // the same audio-to-subtitle map used for the cast player below.
        val doris = ExoDorisBuilder(context)
            .setUserAgent(userAgent)
            .setSurfaceView(surfaceHost.surfaceView)
            .setServiceContainer(container)
            .setPlayerExtensionProvider(playerBuilderExtensionProvider)
            .setMediaSessionControlsEnabled(settings.playerConfig.isRemoteActionsEnabled)
            .setSubtitlesPolicy(SubtitlesPolicy.from(settings.audioToSubtitleLanguages))
            .setBandwidthPolicy(BandwidthPolicy.create(settings.defaultDataSaverMode, settings.dataSaverThreshold))
            .build()
        // VOD and live content get separate seek intervals, both taken from settings.
        val castPlayerSettings = CastPlayerSettings.Builder()
            .setSeekIntervalVod(settings.seekIntervalVod)
            .setSeekIntervalLive(settings.seekIntervalLive)
            .setSubtitlesPolicy(SubtitlesPolicy.from(settings.audioToSubtitleLanguages))
            .build()
        val castPlayer = CastPlayer(
            context,
            settings.playerConfig.isChromecastEnabled,
            CastAuthManagerImpl(config.authManager, config.apiConfig),
            castPlayerSettings,
            container
        )
        val doriAudioPlayer = DorisAudioPlayer(context, container, userAgent)
        // Chromecast enablement reaches both the cast player and the multiplayer from the same
        // setting.
        val dorisMultiPlayer = DorisMultiPlayer(
            context,
            settings.playerConfig.isChromecastEnabled,
            doris!!,
            castPlayer,
            doriAudioPlayer,
            container,
            output
        )
        // All three managers wrap the same DorisMultiPlayer instance.
        val tracksManager = TracksManager(player = dorisMultiPlayer)
        val adBreaksManager = AdBreaksManager(player = dorisMultiPlayer)
        val queueManager = QueueManagerImpl(player = dorisMultiPlayer)
        val uiLifecycleManager = CustomUiLifecycleManager(dorisMultiPlayer)
        val playerConfig = PlayerManagerConfig(
            player = dorisMultiPlayer,
            localizationService = localizationService,
            toggles = PlayerManagerConfigToggles(
                player = dorisMultiPlayer,
                pipService = pipService
            )
        )
        // This assignment must stay last, after every collaborator exists, because
        // createPlayerManager reads playerManager as soon as this method returns.
        playerManager = PlayerManager(
            player = dorisMultiPlayer,
            tracksManager = tracksManager,
            adBreaksManager = adBreaksManager,
            queueManager = queueManager,
            uiManager = uiManager,
            uiLifecycleManager = uiLifecycleManager,
            config = playerConfig,
            pipService = pipService,
            palSdkService = palSdkService,
            activityLifecycleService = activityLifecycleService
        )
    }

    /**
     * Default-mode build. It creates the same services as the custom build, but the surface and UI
     * come from DorisUiProviderFactory and are owned by PlayerUiManager. A VcidPluginImpl updates
     * the watermark label, and the multiplayer reports to the UI manager's glue. The caller's
     * output goes only to the provider factory.
     */
    private fun createPlayerUiManagerInternal(settings: PlayerSettings, output: DorisOutput) {
        val beaconService = BeaconServiceImpl(config.authManager, config.apiConfig)
        val palSdkService = PalSdkService.Factory.createService(context)
            ?.also { it.start() }
        val adMacroHeadersProvider = AdMacroHeadersProviderImpl(context, settings)
        val sourceResolver = SourceResolverImpl(
            context.applicationContext,
            config.authManager,
            config.apiConfig,
            settings,
            palSdkService = palSdkService,
            adMacrosProvider = adMacroHeadersProvider
        )
        val pipService = PictureInPictureService(context)
        val localizationService = createLocalizationService(settings.translations)
        val queueService = QueueServiceImpl(config.authManager, config.apiConfig)
        val activityLifecycleService = ActivityLifecycleService(context)
        val container = ServiceContainer.Builder()
            .activityLifecycleService(activityLifecycleService)
            .beaconService(beaconService)
            .localizationService(localizationService)
            .palSdkService(palSdkService)
            .pipService(pipService)
            .queueService(queueService)
            .sourceResolverService(sourceResolver)
            .build()
        // The view model and provider factory must exist before the player, since the player's
        // surface view and extension provider come from providerFactory.ui.playerView.
        val viewModel = DorisViewModelFactory.create(context, settings, config.apiConfig)
        val providerFactory = DorisUiProviderFactory.create(context, viewModel, container, output)
        val uiManager = PlayerUiManager(providerFactory)
        // Copies the overlay factory from settings into the UI manager config before the player is
        // bound.
        uiManager.uiManagerConfig.overlayViewFactory = settings.playerConfig.overlayViewFactory
        // Every label the plugin delivers is written to the UI through updateWatermarkLabel.
        val vcidPlugin = VcidPluginImpl(
            PubNubManagerImpl(
                "YOUR_PUBNUB_SUBSCRIBE_KEY",
                config.apiConfig.pubNubChannel,
                config.authManager
            )
        ) { label -> uiManager.uiManagerConfig.updateWatermarkLabel(label) }
        val playerBuilderExtensionProvider = DorisExtensionProvider(providerFactory.ui.playerView)
        val userAgent = config.apiConfig.getUserAgent(context)
        val doris = ExoDorisBuilder(context)
            .setUserAgent(userAgent)
            .setSurfaceView(providerFactory.ui.playerView.surfaceView)
            .setServiceContainer(container)
            .setPlayerExtensionProvider(playerBuilderExtensionProvider)
            .setMediaSessionControlsEnabled(settings.playerConfig.isRemoteActionsEnabled)
            .setSubtitlesPolicy(SubtitlesPolicy.from(settings.audioToSubtitleLanguages))
            .setBandwidthPolicy(BandwidthPolicy.create(settings.defaultDataSaverMode, settings.dataSaverThreshold))
            .build()
        val castPlayerSettings = CastPlayerSettings.Builder()
            .setSeekIntervalVod(settings.seekIntervalVod)
            .setSeekIntervalLive(settings.seekIntervalLive)
            .setSubtitlesPolicy(SubtitlesPolicy.from(settings.audioToSubtitleLanguages))
            .build()
        val castPlayer = CastPlayer(
            context = context,
            isChromecastEnabled = settings.playerConfig.isChromecastEnabled,
            castAuthManager = CastAuthManagerImpl(config.authManager, config.apiConfig),
            settings = castPlayerSettings,
            serviceContainer = container
        )
        val doriAudioPlayer = DorisAudioPlayer(context, container, userAgent)
        // Player output goes to the UI manager's glue, so player and ad events feed the SDK UI
        // rather than the caller's output.
        val dorisMultiPlayer = DorisMultiPlayer(
            context = context,
            isChromecastEnabled = settings.playerConfig.isChromecastEnabled,
            localPlayer = doris!!,
            castPlayer = castPlayer,
            audioPlayer = doriAudioPlayer,
            serviceContainer = container,
            playerOutput = uiManager.glue.asPlayerOutput()
        )
        // Forwards cast metadata updates from the multiplayer to the UI manager.
        dorisMultiPlayer.onCastMetadataListener = object : DorisMultiPlayer.OnCastMetadataListener {
            override fun onCastMetadataUpdated(contentMetadata: ContentMetadata) {
                uiManager.updateCastMetadata(contentMetadata)
            }
        }
        // Binding happens after the cast listener is set and before the managers and PlayerManager
        // are built.
        uiManager.bindPlayer(dorisMultiPlayer)
        val tracksManager = TracksManager(player = dorisMultiPlayer)
        val adBreaksManager = AdBreaksManager(player = dorisMultiPlayer)
        val queueManager = QueueManagerImpl(player = dorisMultiPlayer)
        // Unlike the custom build, the lifecycle manager here is driven through the UI manager.
        val uiLifecycleManager = DefaultUiLifecycleManager(playerUiManager = uiManager)
        val playerConfig = PlayerManagerConfig(
            player = dorisMultiPlayer,
            localizationService = localizationService,
            toggles = PlayerManagerConfigToggles(
                player = dorisMultiPlayer,
                pipService = pipService
            )
        )
        // vcidPlugin is passed only in this build. The custom build omits the argument.
        playerManager = PlayerManager(
            player = dorisMultiPlayer,
            tracksManager = tracksManager,
            adBreaksManager = adBreaksManager,
            queueManager = queueManager,
            uiManager = uiManager,
            uiLifecycleManager = uiLifecycleManager,
            config = playerConfig,
            pipService = pipService,
            palSdkService = palSdkService,
            activityLifecycleService = activityLifecycleService,
            vcidPlugin = vcidPlugin
        )
    }

    /**
     * The display language is apiConfig.contentLanguageCode, or the device locale's language when
     * that is null. For example, a null code on a device set to French gives "fr". The UND label
     * uses the translation key "unknown" on TV devices and "infoNotAvailable" elsewhere, and OFF
     * uses "off".
     */
    private fun createLocalizationService(translations: Map<String, String>): LocalizationService {
        val translationViewModel = TranslationViewModel(translations)
        return LocalizationService(
            config = LocalizationService.Config(
                displayLanguage = config.apiConfig.contentLanguageCode ?: Locale.getDefault().language,
                labels = mapOf(
                    LocalizationService.Config.LabelKey.UND to translationViewModel.get(
                        if (Util.isTv(context)) "unknown" else "infoNotAvailable"),
                    LocalizationService.Config.LabelKey.OFF to translationViewModel.get("off")
                )
            )
        )
    }

    /** The player reports its player and ad events to a UI output through this. */
    private fun DorisOutput.asPlayerOutput(): DorisPlayerOutput = object : DorisPlayerOutput {
        // this@asPlayerOutput targets the receiver DorisOutput. A bare this inside the object
        // expression would be the anonymous DorisPlayerOutput, and the call would recurse into
        // itself.
        override fun onPlayerEvent(event: DorisPlayerEvent) = this@asPlayerOutput.onPlayerEvent(event)
        override fun onAdEvent(event: DorisAdEvent) = this@asPlayerOutput.onAdEvent(event)
    }

    /**
     * Receives the outcome of createPlayerManager. Errors arrive already transformed into
     * GalrefenSdkError.
     */
    interface Result {
        fun onError(error: GalrefenSdkError)
        fun onSuccess(playerManager: PlayerManager)
    }

    /**
     * Receives the outcome of resolveSettings. As with Result, errors arrive already mapped to
     * GalrefenSdkError.
     */
    interface SettingsResult {
        fun onError(error: GalrefenSdkError)
        fun onSuccess(settings: PlayerSettings)
    }

    companion object {
        /**
         * canonicalName is nullable on the Java API. For this class it yields
         * "com.galrefen.sdk.android.GalrefenSdk".
         */
        val TAG: String? = GalrefenSdk::class.java.canonicalName
    }

    /**
     * Property initializers and init blocks run in declaration order, so by the time this runs,
     * the cast discovery manager above already exists and its route listener has started.
     */
    init {
        // Obtain the Cast context up front
        CastUtil.obtainCastContext(context)
    }
}
