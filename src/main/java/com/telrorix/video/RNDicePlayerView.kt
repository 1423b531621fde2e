/*
 * Hosts a React Native view around a Galrefen SDK player and relays its UI, playback and ad events
 * to JavaScript. The SDK and a PlayerManager are created lazily on a main-thread coroutine, under
 * a mutex, by init() or the first load(). load() then attaches the player view, starts a fresh
 * messaging plugin and hands the manager a ResolvableSource built from the RNVideoData. Button and
 * volume props that arrive before the SDK is ready are buffered and applied once it is. A
 * self-reposting frame callback lays out the children, and release() undoes everything the
 * constructor registered.
 */
package com.telrorix.video

import android.annotation.SuppressLint
import android.view.Choreographer
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.media3.common.C
import androidx.media3.common.util.Log
import com.telrorix.util.AppLifecycleOwner
import com.telrorix.util.DateUtils
import com.telrorix.video.beacon.Storage
import com.telrorix.video.dorisui.JsEventType
import com.telrorix.video.dorisui.overlay.RNOverlayViewFactory
import com.telrorix.video.dorisui.overlay.isSame
import com.telrorix.video.dorisui.plugin.JsProgressPlugin
import com.telrorix.video.messaging.DiceMessaging
import com.telrorix.video.props.RNButtonConfig
import com.telrorix.video.props.RNDisplayType
import com.telrorix.video.props.RNVideoData
import com.telrorix.video.props.copyFrom
import com.telrorix.video.props.isSameAs
import com.telrorix.video.utils.findViewByClassName
import com.alletec.doris.chromecast.isConnected
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.ui.entity.overlay.OverlayConfig
import com.alletec.doris.ui.entity.program.NowPlayingInfo
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.DorisViewEvent
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.entity.State
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.service.LocalizationService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.facebook.react.modules.i18nmanager.I18nUtil
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.MediaStatus
import com.galrefen.sdk.android.PlayerManager
import com.galrefen.sdk.android.GalrefenSdk
import com.galrefen.sdk.android.config.PlayerConfig
import com.galrefen.sdk.android.config.GalrefenSdkConfig
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.ui.PlayerManagerConfig
import com.galrefen.sdk.android.ui.UiManagerConfig
import com.galrefen.sdk.android.ui.UiManagerConfigToggles
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@SuppressLint("ViewConstructor")
class RNDicePlayerView(
  private val reactContext: ThemedReactContext,
) : FrameLayout(reactContext),
  DorisOutput {
  /**
   * SupervisorJob keeps one failed launch from cancelling the others, and the Main dispatcher
   * keeps view and player work on the UI thread. release() cancels only the children, so the scope
   * can still be used afterwards.
   */
  private val sdkInitializationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  /**
   * Serialises initGalrefenSdk, so overlapping init() and load() launches create only one
   * PlayerManager; whichever runs second sees isSdkInitialized already true.
   */
  private var sdkInitializationLock = Mutex()

  /**
   * Set to true only after the player manager is created and attached, and reset by release().
   * setButtonConfig and setAudioVolume check it to decide whether to buffer their values.
   */
  var isSdkInitialized = false
  /**
   * Guards addView and removeView so the player view is added at most once and removed only when
   * it is present.
   */
  private var isPlayerViewAttached = false

  private var playerManager: PlayerManager? = null
  /**
   * Kept by release(), so a later init reuses the same SDK instance.
   */
  private var galrefenSdk: GalrefenSdk? = null
  /**
   * A new instance is built on each loadVideoInternal, and the previous one is stopped first.
   */
  private var messagingPlugin: DiceMessaging? = null

  private val storage = Storage(reactContext)
  private val eventEmitter = RNDiceVideoEventEmitter(reactContext)

  private val lifecycleOwner = AppLifecycleOwner(reactContext)

  private val jsProgressPlugin = JsProgressPlugin(eventEmitter)
  private val overlayViewFactory = RNOverlayViewFactory(reactContext)

  // region Store values props until SDK is initialized

  private var pendingButtonConfig: RNButtonConfig? = null
  /**
   * Applied and cleared by applyPendingConfig right after init; only the most recent value before
   * init survives.
   */
  private var pendingAudioVolume: Float? = null

  /**
   * Last source passed to load, possibly updated by queue selection; retry reloads it.
   */
  private var videoData: RNVideoData? = null
  /**
   * Cleared by unload, and compared by isCurrentlyPlaying.
   */
  var playingSourceId: String? = null

  // endregion

  // region Config

  private fun getPlayerManagerConfig(): PlayerManagerConfig? = playerManager?.getPlayerManagerConfig()

  /**
   * Null until a player manager exists, so setters that go through these getters do nothing before
   * init and are not buffered.
   */
  private fun getUiManagerConfig(): UiManagerConfig? = playerManager?.getUiManager()?.uiManagerConfig

  private fun getUiManagerConfigToggles(): UiManagerConfigToggles? =
    playerManager
      ?.getUiManager()
      ?.uiManagerConfig
      ?.toggles

  // endregion

  // region View Lifecycle

  override fun setId(id: Int) {
    super.setId(id)
    // The emitter uses this id to address events to this view instance.
    eventEmitter.setViewId(id)
  }

  // Lays out the children manually on every frame.
  private val frameCallback: Choreographer.FrameCallback =
    object : Choreographer.FrameCallback {
      // Each child is measured to this view's exact size and placed at its origin. The callback
      // then reposts itself, so it runs on every frame until release() removes it.
      override fun doFrame(frameTimeNanos: Long) {
        manuallyLayoutChildren()
        // Lets global-layout listeners react to the bounds that were just set by hand.
        viewTreeObserver.dispatchOnGlobalLayout()
        Choreographer.getInstance().postFrameCallback(this)
      }
    }

  /**
   * Forwards picture-in-picture changes both to the player manager and to JavaScript.
   */
  private val pictureInPictureEventListener =
    object : GalrefenPictureInPictureObserver.PictureInPictureEventListener {
      override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        playerManager?.onPictureInPictureModeChanged(isInPictureInPictureMode)
        eventEmitter.onPictureInPictureModeChanged(isInPictureInPictureMode)
      }

      override fun enterPictureInPicture() {
        playerManager?.enterPictureInPicture()
      }
    }

  /**
   * Only pause and resume matter here: they tell the progress plugin whether the app is in the
   * background.
   */
  private val lifecycleObserver =
    LifecycleEventObserver { _, event ->
      when (event) {
        Lifecycle.Event.ON_PAUSE -> {
          jsProgressPlugin.isAppBackgrounded = true
        }
        Lifecycle.Event.ON_RESUME -> {
          jsProgressPlugin.isAppBackgrounded = false
        }
        else -> {}
      }
    }

  init {
    // Each of these three registrations is undone in release().
    Choreographer.getInstance().postFrameCallback(frameCallback)
    GalrefenPictureInPictureObserver.addListener(pictureInPictureEventListener)
    lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
  }

  // endregion

  fun init(config: RNVideoData.RNConfig) {
    // Returns at once; initialisation finishes later on the main-thread scope.
    sdkInitializationScope.launch { initGalrefenSdk(config) }
  }

  fun load(videoData: RNVideoData) {
    // getCastPlayingContentId is null unless a cast device is actively playing. Example: while
    // casting "A", load("A") keeps the current session, whereas load("B"), or any load without
    // casting, unloads first.
    if (getCastPlayingContentId() != videoData.source.id) {
      unload()
    }
    // unload() clears this flag again, and cast events switch it too.
    this.setKeepScreenOn(true)
    // Stored before initialisation so retry and queue selection can use it even while init is
    // still pending.
    storeVideoData(videoData)
    // isSdkInitialized is read without the lock. If an init launch is already running, this launch
    // waits on the mutex and then skips the init step.
    if (!isSdkInitialized) {
      sdkInitializationScope.launch {
        initGalrefenSdk(videoData.config)
        // playerManager is read after init. If init failed it is still null, and loadVideoInternal
        // only logs.
        loadVideoInternal(playerManager, videoData)
      }
    } else {
      loadVideoInternal(playerManager, videoData)
    }
  }

  private fun storeVideoData(videoData: RNVideoData) {
    this.videoData = videoData
    this.playingSourceId = videoData.source.id
  }

  private fun loadVideoInternal(
    playerManager: PlayerManager?,
    videoData: RNVideoData,
  ) {
    if (playerManager == null) {
      Log.e(TAG, "PlayerManager is not initialized!")
      return
    }

    // Needed after unload detached the view; it does nothing if the view is still attached.
    this.attachPlayerView(playerManager)

    // The old plugin is stopped before it is replaced, so two plugins never run at once.
    messagingPlugin?.stop()
    messagingPlugin =
      DiceMessaging(
        messagingEmitter = this,
        playerManager = playerManager,
        videoData = videoData,
      )
    messagingPlugin?.start()

    // Defaults used here: preferDownloaded false, allowClientSideAds true, and only the first
    // watch context is passed on.
    val resolvableSource =
      ResolvableSource.Builder()
        .setId(videoData.source.id)
        .setIsLive(videoData.source.isLive)
        .setStartFrom(videoData.source.resumePosition)
        .setWatchContext(videoData.source.watchContextList?.firstOrNull())
        .setBeaconContext(videoData.source.beaconContext)
        .setPreferredAudioLanguages(videoData.source.preferredAudioTracks)
        .setPreferredTextLanguages(videoData.source.preferredSubtitleTracks)
        .setPreferredSmartSubtitles(videoData.source.preferredSmartSubtitles)
        .setPreferDownloadedContent(videoData.source.preferDownloaded ?: false)
        .setAllowClientSideAds(videoData.source.allowClientSideAds ?: true)
        .setLimitedSeekRange(videoData.source.limitedSeekableRange)
        .build()

    // These toggles are changed in place on the SDK's live config before load is called.
    val uiManagerConfigToggles = getUiManagerConfigToggles()
    uiManagerConfigToggles?.let {
      // A null prop keeps whatever value is already set.
      it.isAutoPlayNextEnabled =
        videoData.config.isAutoPlayNextEnabled
          ?: uiManagerConfigToggles.isAutoPlayNextEnabled
      // Quality changes are disabled only when preferDownloaded is exactly true; null or false
      // allows them.
      it.isPlaybackQualityChangeAllowed = videoData.source.preferDownloaded != true
      it.isWatchFromStartMarkerEnabled =
        videoData.config.isWatchFromStartMarkerEnabled
          ?: false
      it.isDefaultPlaylistUiEnabled = true
      it.isDefaultSettingsViewEnabled = true
    }

    getPlayerManagerConfig()?.let {
      it.bandwidthPolicy = videoData.source.bandwidthPolicy ?: BandwidthPolicy.DEFAULT
      it.playerManagerConfigToggles.isPipEnabled = videoData.config.isPipEnabled ?: true
    }

    // Written on every load so a reused SDK picks up headers for this source.
    this.galrefenSdk?.config?.apiConfig?.adsMacroHeaders = videoData.config.adsMacroHeaders

    // Load errors are only logged here; they are not forwarded to JavaScript.
    playerManager.load(
      resolvableSource,
      object : PlayerManager.Listener {
        override fun onError(error: GalrefenSdkError) {
          Log.d(TAG, "Error while loading: $error")
        }
      },
    )
  }

  private suspend fun initGalrefenSdk(config: RNVideoData.RNConfig) {
    sdkInitializationLock.withLock {
      // Checked inside the lock so a second waiting caller skips creation.
      if (!isSdkInitialized) {
        // An SDK instance kept from an earlier init is reused, since release() clears the player
        // manager but not galrefenSdk.
        val sdk = galrefenSdk ?: createGalrefenSdk(config)
        try {
          // Create Player Manager
          playerManager = createPlayerManager(sdk, config)
          // load() calls attachPlayerView again, but the attached flag turns that second call into
          // a no-op.
          attachPlayerView(playerManager)
          isSdkInitialized = true

          // Must run after isSdkInitialized is true, or setButtonConfig and setAudioVolume would
          // just buffer the values again.
          applyPendingConfig()
        } catch (e: Throwable) {
          // Cancellation from release() is rethrown so the coroutine ends. Any other failure goes
          // to JavaScript, and a Throwable that is not an Exception is wrapped in one.
          if (e is CancellationException) throw e
          Log.d(TAG, "Init error: $e")
          eventEmitter.onError("Init error", e as? Exception ?: Exception(e))
        }
      }
    }
  }

  /**
   * Returns the existing SDK if one exists. Otherwise it builds one, where a missing realm or
   * stored baseUrl becomes an empty string.
   */
  private suspend fun createGalrefenSdk(config: RNVideoData.RNConfig) =
    galrefenSdk ?: run {
      val apiKey = storage.getApiKey()
      val apiConfig =
        ApiConfig(
          config.realm ?: "",
          storage.getSavedData(listOf("baseUrl"))["baseUrl"].orEmpty(),
          config.env,
          apiKey,
          contentLanguageCode = config.contentLanguageCode,
          adsMacroHeaders = config.adsMacroHeaders,
        )
      val sdkConfig =
        GalrefenSdkConfig
          .Builder()
          .setApiConfig(apiConfig)
          .setAuthManager(RNAuthManager(reactContext))
          .build()
      // Cached here so later inits reuse this instance.
      GalrefenSdk(reactContext, sdkConfig).also { galrefenSdk = it }
    }

  private suspend fun createPlayerManager(
    galrefenSdk: GalrefenSdk,
    config: RNVideoData.RNConfig,
  ): PlayerManager =
    suspendCancellableCoroutine { continuation ->
      val playerConfig =
        PlayerConfig
          .Builder()
          .setChromecastEnabled(config.isChromecastEnabled ?: true)
          .setMuxConfig(config.muxConfig)
          .setOverlayViewFactory(overlayViewFactory)
          .setIsLayoutRtl(I18nUtil.getInstance().isRTL(reactContext))
          .build()

      galrefenSdk
        .createPlayerManager(
          lifecycleOwner,
          playerConfig,
          output = this,
          result =
            object : GalrefenSdk.Result {
              override fun onSuccess(playerManager: PlayerManager) {
                continuation.resume(playerManager)
              }

              override fun onError(t: GalrefenSdkError) {
                continuation.resumeWithException(t)
                Log.d(TAG, "Init error: $t")
              }
            },
        )
    }

  // region Commands

  fun setNowPlayingInfo(nowPlayingInfo: NowPlayingInfo?) {
    // A null argument is ignored, so the previous now-playing info stays in place.
    getUiManagerConfig()?.let {
      if (nowPlayingInfo == null) return@let
      it.nowPlayingInfo = nowPlayingInfo
    }
  }

  fun setOverlayConfig(overlayConfig: OverlayConfig?) {
    // The factory keeps the config even before init; it is pushed to the UI again when playback
    // starts.
    overlayViewFactory.config = overlayConfig
    applyOverlayConfigIfChanged()
  }

  private fun applyOverlayConfigIfChanged() {
    val config = overlayViewFactory.config
    // The UI config is assigned only when the new config differs from the one already applied.
    if (!config.isSame(getUiManagerConfig()?.externalOverlayConfig)) {
      getUiManagerConfig()?.externalOverlayConfig = overlayViewFactory.config
    }
  }

  /**
   * Before init, a null value also overwrites any pending config. After init, null is ignored.
   */
  fun setButtonConfig(buttonConfig: RNButtonConfig?) {
    if (!isSdkInitialized) {
      pendingButtonConfig = buttonConfig
      return
    }

    buttonConfig ?: return
    getUiManagerConfigToggles()?.let {
      it.isFullScreenButtonVisible = buttonConfig.showFullScreen
      it.isSettingsButtonVisible = buttonConfig.showSettings
      it.isShareButtonVisible = buttonConfig.showShare
      it.isCloseButtonVisible = buttonConfig.showClose
    }
  }

  fun setIsMinimiseButton(isMinimiseButton: Boolean) {
    // Not buffered, so a call made before init is lost.
    getUiManagerConfigToggles()?.isCloseButtonChevron = isMinimiseButton
  }

  fun setIsPaused(shouldPause: Boolean) {
    playerManager?.let {
      if (shouldPause) it.pause() else it.play()
    }
  }

  fun setAudioVolume(audioVolume: Float) {
    if (!isSdkInitialized) {
      pendingAudioVolume = audioVolume
      return
    }

    // The volume goes straight to the local player, not to a cast device.
    playerManager?.localPlayer?.setVolume(audioVolume)
  }

  fun setDisplayType(displayType: RNDisplayType?) {
    // Runs for every value, including null and CLOSED.
    updateAccessibility(displayType)
    when (displayType) {
      RNDisplayType.FULLSCREEN ->
        getUiManagerConfig()?.displayType = DisplayType.MAX
      RNDisplayType.EMBEDDED ->
        getUiManagerConfig()?.displayType = DisplayType.REGULAR
      RNDisplayType.MINI_PLAYER ->
        getUiManagerConfig()?.displayType = DisplayType.MINIPLAYER
      RNDisplayType.MINIBAR ->
        getUiManagerConfig()?.displayType = DisplayType.MINIBAR
      RNDisplayType.NAKED ->
        getUiManagerConfig()?.displayType = DisplayType.NAKED
      // CLOSED unloads playback instead of changing the display type.
      RNDisplayType.CLOSED -> unload()
      else -> Log.d(TAG, "Unknown display type: $displayType")
    }
  }

  fun setLocale(locale: String) {
    // Copies the existing localisation config with only the locale replaced. Nothing happens if
    // there is no config yet.
    getPlayerManagerConfig()?.localizationConfig?.let {
      getPlayerManagerConfig()?.localizationConfig =
        LocalizationService.Config(
          it.displayLanguageType,
          locale,
          it.includeRegion,
          it.labels,
          it.labelGenerator,
        )
    }
  }

  private fun applyPendingConfig() {
    pendingButtonConfig?.let { this.setButtonConfig(it) }
    pendingAudioVolume?.let { this.setAudioVolume(it) }

    // Cleared so the values are applied only once after init.
    pendingButtonConfig = null
    pendingAudioVolume = null
  }

  // endregion

  override fun onViewEvent(viewEvent: DorisViewEvent?) {
    Log.d(TAG, "onViewEvent: $viewEvent")
    messagingPlugin?.onViewEvent(viewEvent)
    // The messaging plugin sees every view event first. The queue cases below update the stored
    // videoData so that a retry reloads the selected item.
    when (viewEvent) {
      is DorisViewEvent.PlayButtonTap -> eventEmitter.onVideoPaused(false)

      is DorisViewEvent.PauseButtonTap -> eventEmitter.onVideoPaused(true)

      is DorisViewEvent.VideoViewTap -> eventEmitter.onVideoTouched(viewEvent.touchMotionEvent)

      is DorisViewEvent.QueueItemSelected -> onQueueItemSelected(viewEvent.queueItem)

      is DorisViewEvent.QueueItemSelectedPrevious -> onQueueItemSelected(viewEvent.queueItem)

      is DorisViewEvent.QueueItemSelectedNext -> onQueueItemSelected(viewEvent.queueItem)

      is DorisViewEvent.QueueItemSelectedAutoNext -> onQueueItemSelected(viewEvent.queueItem)

      is DorisViewEvent.RetryButtonTap -> videoData?.let(::load)

      is DorisViewEvent.BackButtonTap -> eventEmitter.onBackButton()

      is DorisViewEvent.FullScreenOnButtonTap -> eventEmitter.onFullScreenButton(true)

      is DorisViewEvent.FullScreenOffButtonTap -> eventEmitter.onFullScreenButton(false)

      is DorisViewEvent.ExpandButtonTap -> eventEmitter.onFullScreenButton(true)

      is DorisViewEvent.EnterPip -> jsProgressPlugin.isPipActive = true

      is DorisViewEvent.ExitPip -> jsProgressPlugin.isPipActive = false

      is DorisViewEvent.PlaylistShown -> eventEmitter.onPlaylistEvent(JsEventType.Playlist.playlistShown)

      is DorisViewEvent.PlaylistHide -> eventEmitter.onPlaylistEvent(JsEventType.Playlist.playlistHide)

      is DorisViewEvent.LiveBadgeButtonTap -> {
        eventEmitter.onSeekToLive()
        eventEmitter.onSeekEvent(JsEventType.Seek.liveBadge)
      }

      is DorisViewEvent.ForwardButtonTap -> eventEmitter.onSeekEvent(JsEventType.Seek.forwardButton)

      is DorisViewEvent.RewindButtonTap -> eventEmitter.onSeekEvent(JsEventType.Seek.rewindButton)

      is DorisViewEvent.SeekTap ->
        eventEmitter.onSeekEvent(
          if (viewEvent.seekBy < 0) JsEventType.Seek.rewindTap else JsEventType.Seek.forwardTap,
        )

      is DorisViewEvent.SeekBarValueChanged -> eventEmitter.onSeekEvent(JsEventType.Seek.seekbarDrag)

      is DorisViewEvent.BandwidthPolicySettingSelected ->
        eventEmitter.onBandwidthPolicyChanged(viewEvent.bandwidthPolicy.mode)

      is DorisViewEvent.ShareButtonTap -> eventEmitter.onShareButton()

      is DorisViewEvent.MetadataChanged -> {
        eventEmitter.onMetadataChanged(
          viewEvent.metadata.id,
          viewEvent.metadata.isLive,
          viewEvent.metadata.title,
        )
      }

      is DorisViewEvent.SkipMarkerButtonTap -> eventEmitter.onSkipMarkerButton(viewEvent.skipMarker)

      is DorisViewEvent.SettingsButtonTap -> eventEmitter.onSettingsButton()

      is DorisViewEvent.CastButtonTap -> eventEmitter.onCastButton()

      else -> {}
    }
  }

  // region DorisOutput

  override fun onPlayerEvent(playerEvent: DorisPlayerEvent?) {
    Log.d(TAG, "onPlayerEvent: $playerEvent")

    // The progress plugin gets each non-null event first, then the messaging plugin, then the
    // emitter below.
    playerEvent?.let { jsProgressPlugin.onPlayerEvent(playerManager, it) }
    messagingPlugin?.onPlayerEvent(playerEvent)
    when (playerEvent) {
      is DorisPlayerEvent.StateChanged ->
        when (playerEvent.state) {
          State.LOADING -> {
            eventEmitter.onVideoLoad()
          }
          State.STARTED_PLAYING -> {
            eventEmitter.onVideoStart()
            // Reapplies an overlay config that may have been set before the UI config existed.
            applyOverlayConfigIfChanged()
          }
          State.ENDED -> {
            eventEmitter.onVideoEnded()
          }
          else -> {
            // No-op
          }
        }

      is DorisPlayerEvent.CastConnected -> {
        // Playback is now on the remote device. The second argument reports whether that device is
        // already playing something.
        this.setKeepScreenOn(false)
        eventEmitter.onCastSwitch(true, getCastPlayingContentId() != null)
      }

      is DorisPlayerEvent.CastStartedPlaying -> {
        this.setKeepScreenOn(false)
        eventEmitter.onCastSwitch(true, true)
      }

      is DorisPlayerEvent.CastDisconnected -> {
        this.setKeepScreenOn(true)
        eventEmitter.onCastSwitch(false)
      }

      is DorisPlayerEvent.SeekEnded -> {
        eventEmitter.onSeekEnded(playerEvent.startPosition, playerEvent.endPosition)
      }

      is DorisPlayerEvent.PlaybackSpeedChanged -> {
        eventEmitter.onPlaybackSpeedChanged(playerEvent.playbackSpeed)
      }

      is DorisPlayerEvent.SubtitleTrackSelected -> {
        eventEmitter.onSubtitleTrackChanged(
          playerEvent.selectedTrack.language,
          playerEvent.selectedTrack.name,
        )
      }

      is DorisPlayerEvent.AudioTrackSelected -> {
        eventEmitter.onAudioTrackChanged(
          playerEvent.selectedTrack.language,
          playerEvent.selectedTrack.name,
        )
      }

      is DorisPlayerEvent.SubtitlePreferenceChanged -> {
        eventEmitter.onSubtitlePreferenceChanged(playerEvent.mappings)
      }

      is DorisPlayerEvent.Error -> {
        val error = playerEvent.error
        eventEmitter.onError(error)
        // Beacon errors carry a name and code; other errors are logged with their exception.
        if (error is DorisBeaconError) {
          Log.e(TAG, "Beacon error: name: ${error.name}, code: ${error.code}")
        } else {
          Log.e(TAG, "Playback exception", error.exception)
        }
      }

      else -> {
        // No-op
      }
    }
  }

  override fun onAdEvent(adEvent: DorisAdEvent?) {
    Log.d(TAG, "onAdEvent: $adEvent")
    when (adEvent) {
      is DorisAdEvent.AdBreakStarted -> {
        eventEmitter.onAdBreakStarted()
      }

      is DorisAdEvent.AdBreakEnded -> {
        eventEmitter.onAdBreakEnded()
      }

      is DorisAdEvent.AdStarted -> {
        eventEmitter.onAdStarted()
      }

      is DorisAdEvent.AdEnded -> {
        eventEmitter.onAdEnded()
      }

      is DorisAdEvent.AdPaused -> {
        eventEmitter.onAdPaused()
      }

      is DorisAdEvent.AdResumed -> {
        eventEmitter.onAdResumed()
      }

      is DorisAdEvent.AdClicked -> {
        eventEmitter.onAdClicked()
      }

      is DorisAdEvent.Error -> {
        // Suppress errors from IMA CSAI ad types.
        if (adEvent.adType != AdType.IMA_CSAI && adEvent.adType != AdType.IMA_CSAI_LIVE) {
          val error = adEvent.error
          eventEmitter.onError("Ad exception", error)
        }
      }

      else -> {
        // No-op
      }
    }
  }

  // endregion

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // The lifecycle owner given to the SDK follows window attachment.
    lifecycleOwner.start()
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    lifecycleOwner.stop()
    // Detaching pauses playback but keeps the source loaded.
    playerManager?.pause()
  }

  fun release() {
    // unload runs first, while playerManager is still set, so it can unload and detach the player
    // view.
    unload()
    playerManager?.release()
    playerManager = null
    // galrefenSdk is kept, so the next init reuses it and builds only a new player manager.
    isSdkInitialized = false

    messagingPlugin?.stop()
    messagingPlugin = null

    jsProgressPlugin.stop()

    removeAllViews()
    lifecycleOwner.release()

    Choreographer.getInstance().removeFrameCallback(frameCallback)
    GalrefenPictureInPictureObserver.removeListener(pictureInPictureEventListener)
    // Cancels pending init and load launches; a cancelled init rethrows rather than reporting an
    // error.
    sdkInitializationScope.coroutineContext.cancelChildren()
  }

  fun unload() {
    this.setKeepScreenOn(false)
    jsProgressPlugin.stop()

    messagingPlugin?.stop()
    // The manager itself survives, so the next load only reattaches and reloads.
    playerManager?.unload()
    playingSourceId = null

    detachPlayerView(playerManager)
  }

  /**
   * Shares the instance lock with detachPlayerView, so the flag and the view change together.
   */
  @Synchronized
  private fun attachPlayerView(playerManager: PlayerManager?) {
    if (!isPlayerViewAttached) {
      Log.d(TAG, "Attaching player view")
      // -1 is MATCH_PARENT for both width and height.
      addView(playerManager?.getUiManager()?.getPlayerView(), RelativeLayout.LayoutParams(-1, -1))
      isPlayerViewAttached = true
    }
  }

  @Synchronized
  private fun detachPlayerView(playerManager: PlayerManager?) {
    if (isPlayerViewAttached) {
      Log.d(TAG, "Detaching player view")
      removeView(playerManager?.getUiManager()?.getPlayerView())
      isPlayerViewAttached = false
    }
  }

  @SuppressLint("AccessibilityPolicy")
  private fun updateAccessibility(displayType: RNDisplayType?) {
    // In fullscreen and embedded modes the app's root menu view and its descendants are hidden
    // from accessibility services; in any other mode they are made important again.
    if (displayType == RNDisplayType.FULLSCREEN || displayType == RNDisplayType.EMBEDDED) {
      setRootAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
    } else {
      setRootAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
    }
  }

  private fun setRootAccessibility(accessibilityMode: Int) {
    val currentActivity = reactContext.currentActivity ?: return
    val rootView = currentActivity.window?.decorView ?: return
    // If no view with this class name is found, accessibility stays unchanged.
    val rnScreenView = rootView.findViewByClassName("SideMenuRoot")
    rnScreenView?.let { it.importantForAccessibility = accessibilityMode }
  }

  private fun manuallyLayoutChildren() {
    // This view's measured size is 0 until it has been measured, so children get 0×0 until then.
    val width = measuredWidth
    val height = measuredHeight
    var i = 0
    while (i < childCount) {
      val child = getChildAt(i)
      child.measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
      )
      child.layout(0, 0, child.measuredWidth, child.measuredHeight)
      i++
    }
  }

  fun isCurrentlyPlaying(source: RNVideoData.RNSource): Boolean {
    // Both the id and the limited seek range must match. Example: the same id with a different
    // range counts as not playing.
    return source.id == playingSourceId &&
      source.limitedSeekableRange.isSameAs(videoData?.source?.limitedSeekableRange)
  }

  private fun getCastPlayingContentId(): String? {
    val castState = CastUtil.getCurrentCastState(reactContext)
    val isCastConnected = castState.isConnected
    // Returns null when no cast is connected, when any part of the session chain is missing, or
    // when the remote player is idle.
    if (!isCastConnected || castState == null) return null
    val castContext = CastUtil.obtainCastContext(reactContext) ?: return null
    val sessionManager = castContext.sessionManager ?: return null
    val castSession = sessionManager.currentCastSession ?: return null
    val remoteMediaClient = castSession.remoteMediaClient
    return remoteMediaClient?.takeIf { it.playerState != MediaStatus.PLAYER_STATE_IDLE }
      ?.mediaStatus
      ?.mediaInfo
      ?.contentId
  }

  private fun onQueueItemSelected(queueItem: QueueItem) {
    videoData?.let {
      // A null queue id becomes an empty string, and only the exact stream type "LIVE" marks the
      // item as live. If copyFrom yields null, the stored data is left unchanged.
      val updatedVideoData =
        it.copyFrom(
          id = queueItem.id ?: "",
          isLive = queueItem.streamType == "LIVE",
        )
      updatedVideoData?.let(::storeVideoData)
    }
  }

  // region Seek

  fun commandSeekToNow() {
    playerManager?.seekToDefaultPosition()
  }

  fun commandSeekToTimestamp(timestamp: String?) {
    val playerManager = playerManager ?: return
    // C.TIME_UNSET means the window has no known start time, so a wall-clock seek is impossible.
    val windowStartTime = playerManager.localPlayer.windowStartTime
    if (windowStartTime == C.TIME_UNSET) {
      return
    }
    // A null timestamp is parsed as empty, and -1 means it could not be parsed.
    val dateToSeekMillis = DateUtils.parseTimestamp(reactContext, timestamp ?: "")
    if (dateToSeekMillis == -1L) {
      return
    }
    // Example: window start 1,000,000 ms and a timestamp of 1,030,000 ms give an offset of 30,000.
    // That seeks 30 s into the window if the duration is at least 30,000; offsets at or below 0 or
    // past the duration are dropped silently.
    val offset = dateToSeekMillis - windowStartTime
    if (offset <= 0 || offset > playerManager.duration) {
      return
    }
    playerManager.seekTo(offset)
  }

  fun commandSeekToPosition(position: Long) {
    playerManager?.seekTo(position)
  }

  // endregion

  companion object {
    /**
     * The fully qualified class name, used as the log tag for all messages from this view.
     */
    internal val TAG: String = RNDicePlayerView::class.java.name
  }
}
