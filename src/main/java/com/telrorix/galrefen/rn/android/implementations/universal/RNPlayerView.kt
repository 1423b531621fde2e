/*
 * Hosts a native video player inside a React Native view and translates between the two sides.
 * Calls from JS (load, play, seek, unload and the two config properties) go to a PlayerManager
 * that the first load creates lazily under a mutex on a main-thread coroutine scope. Player, view
 * and ad callbacks arrive through the DorisOutput methods and are turned into RN event data on
 * output. The manager's player view is the single child, added on load and removed on unload, and
 * a self-reposting Choreographer callback sizes it every frame. Config set before the manager
 * exists is stored and applied again once it does, and release() is what stops the frame loop, the
 * manager and pending coroutines.
 */
package com.telrorix.galrefen.rn.android.implementations.universal

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Choreographer
import android.view.ContextThemeWrapper
import android.widget.FrameLayout

import androidx.lifecycle.LifecycleOwner
import androidx.media3.common.C
import androidx.media3.common.util.Log

import com.telrorix.galrefen.rn.android.R
import com.telrorix.galrefen.rn.android.RNAppStatusListener
import com.telrorix.galrefen.rn.android.RNAppStatusObserver
import com.telrorix.galrefen.rn.android.RNPictureInPictureListener
import com.telrorix.galrefen.rn.android.RNPictureInPictureObserver
import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.types.RNBandwidthPolicyModeChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconErrorReason
import com.telrorix.galrefen.rn.android.generated.types.RNCastStatusChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNFullScreenButtonTapData
import com.telrorix.galrefen.rn.android.generated.types.RNHttpErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNHttpErrorReason
import com.telrorix.galrefen.rn.android.generated.types.RNLoadData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackPositionChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackRateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerConfig
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerState
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerStateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerViewDisplayType
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerViewingContext
import com.telrorix.galrefen.rn.android.generated.types.RNPlaylistViewState
import com.telrorix.galrefen.rn.android.generated.types.RNPlaylistViewStateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlugins
import com.telrorix.galrefen.rn.android.generated.types.RNSeekEndedEventData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekEventType
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToPositionData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToTimestampData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekTriggeredEventData
import com.telrorix.galrefen.rn.android.generated.types.RNSmartSubtitlePreferenceChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNVideoChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNViewConfig
import com.telrorix.galrefen.rn.android.generated.views.RNPlayerViewInput
import com.telrorix.galrefen.rn.android.generated.views.RNPlayerViewOutput
import com.telrorix.galrefen.rn.android.implementations.pip.RNPipViewHandler
import com.telrorix.galrefen.rn.android.implementations.universal.messaging.MessagingPlugin
import com.telrorix.galrefen.rn.android.implementations.universal.utils.copyFrom
import com.telrorix.galrefen.rn.android.implementations.universal.utils.findViewByClassName
import com.telrorix.galrefen.rn.android.implementations.universal.utils.toNative
import com.telrorix.galrefen.rn.android.implementations.universal.utils.toRN
import com.alletec.doris.chromecast.isConnected
import com.alletec.doris.chromecast.util.CastUtil
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisCastError
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.State
import com.alletec.doris.service.BeaconService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.ui.view.DorisOutput
import com.alletec.doris.ui.view.DorisViewEvent
import com.facebook.react.uimanager.ThemedReactContext
import com.google.android.gms.cast.MediaStatus
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.galrefen.sdk.android.PlayerManager
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.ui.PlayerManagerConfig
import com.galrefen.sdk.android.ui.UiManagerConfig
import com.galrefen.sdk.android.ui.UiManagerConfigToggles

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The view's context is wrapped in DorisPlayerTheme so player views inflated from it resolve that
 * theme's attributes, while activityContext is kept unwrapped because manager creation casts it to
 * LifecycleOwner.
 */
class RNPlayerView(
  private val activityContext: Context,
  private val serviceContainer: RNServiceContainer,
  private val output: RNPlayerViewOutput
) : FrameLayout(ContextThemeWrapper(activityContext, com.alletec.doris.ui.R.style.DorisPlayerTheme)), RNPictureInPictureListener, DorisOutput, RNPlayerViewInput, RNAppStatusListener {

  /**
   * The setter applies the config at once. Before a manager exists the config lookups return null,
   * so only the plugin bookkeeping and accessibility take effect. The stored value is applied
   * again after creation and when the player view is added.
   */
  override var viewConfig: RNViewConfig? = null
    set(value) {
      field = value
      applyViewConfig(value)
    }

  /**
   * Before a manager exists this only stores the value. getOrCreatePlayerManager passes it to
   * manager creation and then applies it.
   */
  override var playerConfig: RNPlayerConfig? = null
    set(value) {
      field = value
      applyPlayerConfig(value)
    }

  /**
   * Null until the first successful load creates it, and nulled again by release(). unload() keeps
   * it for reuse.
   */
  private var playerManager: PlayerManager? = null
  private var messagingPlugin: MessagingPlugin? = null
  /**
   * The latest load request. Queue changes rewrite it and retry taps reload it. unload() clears
   * it.
   */
  private var loadData: RNLoadData? = null
  /**
   * Set only by the EnterPip and ExitPip view events, and read only when building position events.
   */
  private var isPipActive: Boolean = false
  private var isAppBackgrounded = false
  /**
   * The last plugin set received. It is compared by equality so identical configs don't rebuild
   * the native plugins.
   */
  private var plugins: RNPlugins? = null

  /**
   * Runs on every frame until release() removes it. Each pass sizes the children and then fires
   * global-layout listeners, so the player view gets this view's size even when no layout pass is
   * requested.
   */
  private val frameCallback = object : Choreographer.FrameCallback {
    override fun doFrame(frameTimeNanos: Long) {
      manuallyLayoutChildren()
      viewTreeObserver.dispatchOnGlobalLayout()
      Choreographer.getInstance().postFrameCallback(this)
    }
  }

  init {
    id = R.id.galrefen_player_view
    // Posting here starts the loop at construction, before the view is attached.
    Choreographer.getInstance().postFrameCallback(frameCallback)
  }

  /**
   * Each child is measured EXACTLY at this view's measured size and placed at the origin. For
   * example, a 1080×608 view gives its player child exactly 1080×608 at (0, 0).
   */
  private fun manuallyLayoutChildren() {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      child.measure(
        MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
      )
      child.layout(0, 0, child.measuredWidth, child.measuredHeight)
    }
  }

  /**
   * Keeps output.viewId in step with the view id, including the resource id that init assigns
   * through this override.
   */
  override fun setId(id: Int) {
    super.setId(id)
    output.viewId = id
  }

  /**
   * This getter and the two below return null while no manager exists, which turns config
   * application into a no-op.
   */
  private fun getPlayerManagerConfig(): PlayerManagerConfig? {
    return playerManager?.getPlayerManagerConfig()
  }

  private fun getUiManagerConfig(): UiManagerConfig? {
    return playerManager?.getUiManager()?.uiManagerConfig
  }

  private fun getUiManagerConfigToggles(): UiManagerConfigToggles? {
    return getUiManagerConfig()?.toggles
  }

  private val pipViewHandler = RNPipViewHandler(activityContext)
  /**
   * SupervisorJob keeps one failed child from cancelling the others. release() cancels only the
   * children, so the scope itself stays usable.
   */
  private val playerViewScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
  /**
   * Serialises manager creation so that loads racing each other build only one PlayerManager.
   */
  private val lock = Mutex()

  // region RN ViewGroup
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Picture-in-picture and app-status callbacks are only received while attached. Detaching
    // unregisters them again.
    RNPictureInPictureObserver.register(this)
    RNAppStatusObserver.getInstance().register(this)
  }

  override fun onDetachedFromWindow() {
    // Detaching pauses playback but does not release the manager. Only release() does that.
    playerManager?.pause()
    RNAppStatusObserver.getInstance().unregister(this)
    RNPictureInPictureObserver.unregister(this)
    super.onDetachedFromWindow()
  }
  // endregion RN ViewGroup

  // region ViewInput
  override fun load(data: RNLoadData) {
    // A cast session already playing the same content id keeps its playback. Otherwise the current
    // item is unloaded first. For example, if the cast is playing "abc", loading "abc" skips
    // unload, while loading "xyz" or loading with no active cast unloads.
    if (getCastPlayingContentId() != data.source.id) {
      unload()
    }

    keepScreenOn = true
    loadData = data
    // The load runs later on the main dispatcher because creation may wait on the mutex. If
    // creation yields no manager, nothing is loaded, and any SDK error has already been reported.
    playerViewScope.launch {
      val playerManager = getOrCreatePlayerManager()
      if (playerManager == null) return@launch
      loadData(data, playerManager)
    }
  }

  /**
   * The player view is added before playback starts. The previous messaging plugin is stopped
   * before a new one is built for this load's data, so only one listens at a time.
   */
  private fun loadData(
    data: RNLoadData,
    playerManager: PlayerManager
  ) {
    addPlayerViewIfAbsent(playerManager)
    messagingPlugin?.stop()
    messagingPlugin = MessagingPlugin(this, playerManager, data)
    messagingPlugin?.start()

    // When the source leaves them out, downloaded content is not preferred and client-side ads are
    // allowed.
    val source = ResolvableSource.Builder()
      .setId(data.source.id)
      .setIsLive(data.source.isLive)
      .setWatchContext(data.source.watchContext?.let { watchContext -> watchContext.toNative() })
      .setBeaconContext(data.source.beaconContext?.let { beaconContext -> beaconContext.toNative() })
      .setPreferredAudioLanguages(data.source.preferredAudioTracks)
      .setPreferredTextLanguages(data.source.preferredSubtitles)
      .setPreferredSmartSubtitles(data.source.preferredSmartSubtitles?.map { subtitle ->
        subtitle.toNative()
      })
      .setPreferDownloadedContent(data.source.preferDownloaded ?: false)
      .setAllowClientSideAds(data.source.allowClientSideAds ?: true)
      .setLimitedSeekRange(data.source.limitedSeekableRange?.let { range -> range.toNative() })
    // startAt is in seconds and the source expects whole milliseconds. For example, 90 becomes
    // 90000, and any sub-millisecond fraction is truncated.
    data.source.startAt?.let { startAt ->
      source.setStartFrom(startAt.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
    }

    // autoPlay defaults to true. Load failures reach JS as an HTTP error event and are also
    // logged.
    playerManager.load(
      source = source.build(),
      playWhenReady = data.autoPlay ?: true,
      listener = object : PlayerManager.Listener {
        override fun onError(error: GalrefenSdkError) {
          onHttpErrorEvent(error)
          Log.e(TAG, "Error while loading: $error")
        }
      }
    )
  }

  /**
   * Returns early only when a manager exists and its player view is not attached to a window. With
   * no manager, the null comparison is not false, so the method continues and only the plugin and
   * accessibility steps have an effect.
   */
  private fun applyViewConfig(viewConfig: RNViewConfig?) {
    if (playerManager?.getUiManager()?.getPlayerView()?.isAttachedToWindow == false) return

    Log.d(TAG, "applyViewConfig: ${loggingGson.toJson(viewConfig)}")
    val viewConfigToggles = viewConfig?.toggles
    // The default playlist UI is always switched on. Each "hidden" flag is inverted, and absent
    // flags fall back so that fullscreen, settings and close stay visible while stats, share,
    // info, favourite, watchlist, EPG and annotations stay hidden.
    getUiManagerConfigToggles()?.let { configToggles ->
      configToggles.isDefaultPlaylistUiEnabled = true
      configToggles.isAutoPlayNextEnabled = viewConfigToggles?.isAutoPlayNextEnabled ?: true
      configToggles.isWatchFromStartMarkerEnabled = viewConfigToggles?.isWatchFromStartMarkerEnabled ?: true
      configToggles.isFullScreenButtonVisible = !(viewConfigToggles?.isFullscreenButtonHidden ?: false)
      configToggles.isStatsButtonVisible = !(viewConfigToggles?.isStatsButtonHidden ?: true)
      configToggles.isSettingsButtonVisible = !(viewConfigToggles?.isSettingsButtonHidden ?: false)
      configToggles.isShareButtonVisible = !(viewConfigToggles?.isShareButtonHidden ?: true)
      configToggles.isCloseButtonVisible = !(viewConfigToggles?.isCloseButtonHidden ?: false)
      configToggles.isCloseButtonChevron = viewConfigToggles?.isCloseButtonIconChevron?: false
      configToggles.isInfoButtonVisible = !(viewConfigToggles?.isInfoButtonHidden ?: true)
      configToggles.isFavouriteButtonVisible = !(viewConfigToggles?.isFavouriteButtonHidden ?: true)
      configToggles.isFavourite = viewConfigToggles?.isFavourite ?: false
      configToggles.isWatchlistButtonVisible = !(viewConfigToggles?.isWatchlistButtonHidden ?: true)
      configToggles.isEpgButtonVisible = !(viewConfigToggles?.isEpgButtonHidden ?: true)
      configToggles.isAnnotationsButtonVisible = !(viewConfigToggles?.isAnnotationsButtonHidden ?: true)
    }

    // nowPlayingInfo is only overwritten when the conversion succeeds. A missing or unconvertible
    // display type is logged and the previous one is kept.
    getUiManagerConfig()?.let { config ->
      viewConfig?.nowPlaying?.let { rnNowPlayingInfo ->
        rnNowPlayingInfo.toNative()?.let { info ->
          config.nowPlayingInfo = info
        }
      }

      val displayType = viewConfig?.displayType?.let { rnDisplayType -> rnDisplayType.toNative() }
      if (displayType != null) {
        config.displayType = displayType
      } else {
        Log.e(TAG, "Unknown display type: ${viewConfig?.displayType}")
      }
    }
    // Without a manager, the plugins are stored but not applied. The first PLAYING state then
    // applies them, because externalPlugins is still null.
    if (this.plugins != viewConfig?.plugins) {
      updatePlugins(viewConfig?.plugins)
    }
    // Runs on every call, even before a manager exists, because it only touches the activity's
    // view tree.
    updateAccessibility(viewConfig?.displayType)
  }

  private fun updatePlugins(plugins: RNPlugins?) {
    this.plugins = plugins
    // The conversion needs this view's context.
    getUiManagerConfig()?.externalPlugins = this.plugins?.let { it.toNative(context) }
  }

  /**
   * Absent values fall back to BandwidthPolicy.DEFAULT, PiP enabled, unmuted and remote actions
   * enabled. Nothing is applied until a manager exists.
   */
  private fun applyPlayerConfig(config: RNPlayerConfig?) {
    Log.d(TAG, "applyPlayerConfig: ${loggingGson.toJson(config)}")
    val configToggles = config?.toggles
    getPlayerManagerConfig()?.let { managerConfig ->
      managerConfig.bandwidthPolicy = config?.bandwidthPolicy?.let { it.toNative() } ?: BandwidthPolicy.DEFAULT
      managerConfig.playerManagerConfigToggles.apply {
        isPipEnabled = configToggles?.isPipEnabled ?: true
        setMuted(configToggles?.isMuted ?: false)
        setRemoteActionsDisabled(configToggles?.isRemoteActionsDisabled ?: false)
      }
    }
  }

  /**
   * The fast path returns an existing manager without locking. Under the lock the null check is
   * repeated, so a second waiting load reuses the manager the first one created. If resolve finds
   * no SDK, null is returned without an error event.
   */
  private suspend fun getOrCreatePlayerManager(): PlayerManager? {
    playerManager?.let { return it }

    return lock.withLock {
      if (playerManager == null) {
        try {
          playerManager = serviceContainer.resolve(RNGalrefenSDK::class.java)?.let {
            it.updateApiConfig(this.playerConfig)
            // activityContext must implement LifecycleOwner. Only GalrefenSdkError is caught below.
            val lifecycleOwner = activityContext as LifecycleOwner
            it.createPlayerManager(this.playerConfig, lifecycleOwner, this)
          }
          // The player view has not been added yet, so this call returns at its attachment check
          // while that view is unattached. addPlayerViewIfAbsent applies the config again after
          // adding the view.
          applyViewConfig(viewConfig)
          applyPlayerConfig(playerConfig)
        } catch (e: GalrefenSdkError) {
          Log.e(TAG, "GalrefenSdk createPlayerManager error: $e")
          onHttpErrorEvent(e)
          // Resetting to null lets the next load attempt creation again.
          playerManager = null
        }
      }
      return@withLock playerManager
    }
  }

  override fun pause() {
    playerManager?.pause()
  }

  override fun play() {
    playerManager?.play()
  }

  override fun seekToPosition(data: RNSeekToPositionData) {
    // Converts seconds to milliseconds after truncating to a whole second. For example, 12.7
    // becomes 12 and then 12000.
    playerManager?.seekTo(data.position.toLong() * 1000)
  }

  /**
   * The timestamp is in seconds on the same clock as the window start. For example, with the
   * window starting at 5_000_000 ms, a timestamp of 5030 gives an offset of 30000 ms. Targets at
   * or before the window start, beyond the duration, or with the window start unset are ignored
   * silently.
   */
  override fun seekToTimestamp(data: RNSeekToTimestampData) {
    val pm = playerManager ?: return
    val windowStartTime = pm.localPlayer.windowStartTime
    if (windowStartTime != C.TIME_UNSET) {
      val offset = data.timestamp.toLong() * 1000 - windowStartTime
      if (offset > 0 && offset <= pm.duration) {
        pm.seekTo(offset)
      }
    }
  }

  /**
   * The manager is kept for reuse and only its content is unloaded. The player view must be
   * removed while playerManager is non-null, because the lookup goes through it.
   */
  override fun unload() {
    keepScreenOn = false
    messagingPlugin?.stop()
    playerManager?.unload()
    loadData = null

    removePlayerViewIfExists(playerManager)
  }

  // endregion ViewInput

  // region RNPictureInPictureListener
  override fun onPictureInPictureModeChanged(isPip: Boolean) {
    // The manager is told first. Moving the player view to or from the window is posted to the
    // next message loop turn rather than done inside the callback.
    playerManager?.onPictureInPictureModeChanged(isPip)

    playerManager?.getUiManager()?.getPlayerView()?.let { playerView ->
      post {
        if (isPip) {
          pipViewHandler.reparentToWindow(playerView)
        } else {
          pipViewHandler.restoreToOriginalParent(playerView)
        }
      }
    }
  }

  override fun onUserLeaveHint() {
    playerManager?.enterPictureInPicture()
  }
  // endregion RNPictureInPictureListener

  // region DorisOutput
  override fun onViewEvent(event: DorisViewEvent?) {
    // Every view event reaches the messaging plugin before it is mapped onto output. Unmatched
    // events stop there.
    messagingPlugin?.onViewEvent(event)

    when (event) {
      is DorisViewEvent.QueueItemEvent -> {
        // Keeps the stored request pointing at the current queue item, so a retry reloads it. A
        // null id becomes empty, only the exact stream type "LIVE" counts as live, and a null
        // loadData stays null.
        loadData =
          loadData?.copyFrom(
            event.queueItem.id.orEmpty(),
            event.queueItem.streamType == "LIVE"
          )
      }
      is DorisViewEvent.RetryButtonTap -> {
        // Goes through load(), so the current item is unloaded first unless a cast session is
        // playing the same id.
        loadData?.let { load(it) }
      }
      is DorisViewEvent.BackButtonTap -> {
        output.onCloseButtonTapEvent()
      }
      is DorisViewEvent.FullScreenOnButtonTap -> {
        output.onFullScreenButtonTappedEvent(RNFullScreenButtonTapData(RNPlayerViewDisplayType.REGULAR))
      }
      is DorisViewEvent.FullScreenOffButtonTap -> {
        output.onFullScreenButtonTappedEvent(RNFullScreenButtonTapData(RNPlayerViewDisplayType.MAX))
      }
      is DorisViewEvent.ExpandButtonTap -> {
        output.onFullScreenButtonTappedEvent(RNFullScreenButtonTapData(RNPlayerViewDisplayType.REGULAR))
      }
      is DorisViewEvent.EnterPip -> {
        isPipActive = true
        output.onEnterPipEvent()
      }
      is DorisViewEvent.ExitPip -> {
        isPipActive = false
        output.onExitPipEvent()
      }
      is DorisViewEvent.PlaylistShown -> {
        output.onPlaylistViewStatedChangedEvent(
          RNPlaylistViewStateChangedData(RNPlaylistViewState.OPEN)
        )
      }
      is DorisViewEvent.PlaylistHide -> {
        output.onPlaylistViewStatedChangedEvent(
          RNPlaylistViewStateChangedData(RNPlaylistViewState.CLOSED)
        )
      }
      is DorisViewEvent.LiveBadgeButtonTap -> {
        output.onSeekTriggeredEvent(RNSeekTriggeredEventData(RNSeekEventType.LIVE_BADGE))
      }
      is DorisViewEvent.ForwardButtonTap -> {
        output.onSeekTriggeredEvent(RNSeekTriggeredEventData(RNSeekEventType.FORWARD_BUTTON))
      }
      is DorisViewEvent.RewindButtonTap -> {
        output.onSeekTriggeredEvent(RNSeekTriggeredEventData(RNSeekEventType.REWIND_BUTTON))
      }
      is DorisViewEvent.SeekTap -> {
        // A positive seekBy is reported as a forward tap, and zero or negative as a rewind tap.
        val seekType = if (event.seekBy > 0) {
          RNSeekEventType.FORWARD_TAP
        } else {
          RNSeekEventType.REWIND_TAP
        }
        output.onSeekTriggeredEvent(RNSeekTriggeredEventData(seekType))
      }
      is DorisViewEvent.SeekBarValueChanged -> {
        output.onSeekTriggeredEvent(RNSeekTriggeredEventData(RNSeekEventType.SEEKBAR_DRAG))
      }
      is DorisViewEvent.BandwidthPolicySettingSelected -> {
        val rnMode = event.bandwidthPolicy.mode.toRN()
        output.onBandwidthPolicyModeChangedEvent(RNBandwidthPolicyModeChangedData(rnMode))
      }
      is DorisViewEvent.ShareButtonTap -> {
        output.onShareButtonTappedEvent()
      }
      is DorisViewEvent.MetadataChanged -> {
        val meta = event.metadata
        output.onVideoChangedEvent(RNVideoChangedData(
          meta.id.orEmpty(),
          meta.isLive,
          meta.title
        ))
      }
      is DorisViewEvent.SkipMarkerButtonTap -> {
        output.onSkipMarkerButtonTappedEvent(event.skipMarker.toRN())
      }
      is DorisViewEvent.SettingsButtonTap -> {
        output.onSettingButtonTappedEvent()
      }
      is DorisViewEvent.CastButtonTap -> {
        output.onCastButtonTappedEvent()
      }
      is DorisViewEvent.TrackSelectionTap -> {
        // A selected track that is neither audio nor subtitle produces no event.
        if (event.selectedTrack.isAudio) {
          output.onAudioTrackSelectedEvent(event.selectedTrack.toRN())
        } else if (event.selectedTrack.isSubtitle) {
          output.onSubtitleTrackSelectedEvent(event.selectedTrack.toRN())
        }
      }
      is DorisViewEvent.FavoriteButtonTap -> {
        output.onFavouriteButtonTappedEvent()
      }
      is DorisViewEvent.AnnotationsButtonTap -> {
        output.onAnnotationsButtonTappedEvent()
      }
      is DorisViewEvent.WatchlistButtonTap -> {
        output.onWatchlistButtonTappedEvent()
      }
      is DorisViewEvent.EpgButtonTap -> {
        output.onEpgButtonTappedEvent()
      }
      is DorisViewEvent.StatsButtonTap -> {
        output.onStatsButtonTappedEvent()
      }
      else -> {}
    }
  }

  override fun onPlayerEvent(event: DorisPlayerEvent?) {
    messagingPlugin?.onPlayerEvent(event)

    // Each player event goes to the messaging plugin first, then is mapped onto output.
    when (event) {
      is DorisPlayerEvent.StateChanged -> {
        // PREPARED is reported to JS as LOADED. States not listed here emit no state event.
        val state = when (event.state) {
          State.LOADING -> RNPlayerState.LOADING
          State.PREPARED -> RNPlayerState.LOADED
          State.PLAYING -> RNPlayerState.PLAYING
          State.PAUSED -> RNPlayerState.PAUSED
          State.BUFFERING -> RNPlayerState.BUFFERING
          State.FAILED -> RNPlayerState.FAILED
          State.ENDED -> RNPlayerState.ENDED
          else -> null
        }

        state?.let {
          output.onPlayerStateChangedEvent(RNPlayerStateChangedData(it))
        }

        // Applies plugins that were stored before the manager existed, the first time playback
        // reaches PLAYING.
        if (event.state == State.PLAYING && getUiManagerConfig()?.externalPlugins == null) {
          plugins?.let {
            updatePlugins(it)
          }
        }
      }
      is DorisPlayerEvent.CastConnected -> {
        keepScreenOn = false
        // The screen may sleep while casting. The second value reports whether the cast session is
        // already playing content.
        output.onCastStatusChangedEvent(RNCastStatusChangedData(true, getCastPlayingContentId() != null))
      }
      is DorisPlayerEvent.CastStartedPlaying -> {
        keepScreenOn = false
        output.onCastStatusChangedEvent(RNCastStatusChangedData(true, true))
      }
      is DorisPlayerEvent.CastDisconnected -> {
        // Restores keepScreenOn even if nothing is loaded at that moment.
        keepScreenOn = true
        output.onCastStatusChangedEvent(RNCastStatusChangedData(false, null))
      }
      is DorisPlayerEvent.SeekEnded -> {
        // Positions arrive in milliseconds and JS gets seconds. For example, 1500 becomes 1.5.
        output.onSeekEndedEvent(RNSeekEndedEventData(
          offsetFrom = event.startPosition / 1000.0,
          offsetTo = event.endPosition / 1000.0
        ))
      }
      is DorisPlayerEvent.PlaybackSpeedChanged -> {
        output.onPlaybackRateChangedEvent(RNPlaybackRateChangedData(event.playbackSpeed))
      }
      is DorisPlayerEvent.Error -> {
        val error = event.error
        // Beacon errors get their own event. Cast errors become playback errors with null details.
        // All other errors include a stack trace as details.
        if (error is DorisBeaconError) {
          onBeaconErrorEvent(error)
          Log.e(TAG, "Beacon error: name: ${error.name}, code: ${error.code}")
        } else if (error is DorisCastError) {
          output.onPlaybackErrorEvent(
            RNPlaybackErrorData(
              error.code.toString(),
              error.name,
              null
            )
          )
          Log.e(TAG, "Cast error: name: ${error.name}")
        } else {
          onPlayerErrorEvent(
            error.code.toString(),
            error.name,
            error.exception
          )
          Log.e(TAG, "Playback exception", error.exception)
        }
      }
      is DorisPlayerEvent.PositionChanged -> {
        // The absolute timestamp is the window start plus the position. For example, 5_000_000 +
        // 12_000 gives 5_012_000 ms, sent as 5012.0. When the window start is unset, the
        // TIME_UNSET sentinel divided by 1000 is sent as is.
        val windowStartTimeMs = if (event.windowStartTimeMs == C.TIME_UNSET) {
          C.TIME_UNSET
        } else {
          event.windowStartTimeMs + event.currentPosition
        }

        val data = RNPlaybackPositionChangedData(
          offset = event.currentPosition / 1000.0,
          duration = event.duration / 1000.0,
          timestamp = windowStartTimeMs / 1000.0,
          playerViewingContext = RNPlayerViewingContext(
            isPaused = false,
            isPipActive = isPipActive,
            isFullscreenActive = false,
            isAppBackgrounded = isAppBackgrounded
          )
        )

        output.onPlaybackPositionChangedEvent(data)
      }
      is DorisPlayerEvent.SubtitleTrackSelected -> {
        output.onSubtitleTrackChangedEvent(event.selectedTrack.toRN())
      }
      is DorisPlayerEvent.AudioTrackSelected -> {
        output.onAudioTrackChangedEvent(event.selectedTrack.toRN())
      }
      is DorisPlayerEvent.SubtitlePreferenceChanged -> {
        output.onSmartSubtitlesPreferenceChangedEvent(
          RNSmartSubtitlePreferenceChangedData(
            event.mappings.map { it.toRN() }
          )
        )
      }
      else -> {}
    }
  }

  override fun onAdEvent(adEvent: DorisAdEvent?) {
    // Maps ad lifecycle callbacks one-to-one onto output events, and ad clicks are reported as
    // learn-more taps.
    when (adEvent) {
      is DorisAdEvent.AdBreakStarted -> {
        output.onAdBreakStartedEvent()
      }
      is DorisAdEvent.AdBreakEnded -> {
        output.onAdBreakEndedEvent()
      }
      is DorisAdEvent.AdStarted -> {
        output.onAdStartedEvent()
      }
      is DorisAdEvent.AdEnded -> {
        output.onAdEndedEvent()
      }
      is DorisAdEvent.AdPaused -> {
        output.onAdPausedEvent()
      }
      is DorisAdEvent.AdResumed -> {
        output.onAdResumedEvent()
      }
      is DorisAdEvent.AdClicked -> {
        output.onAdLearnMoreTappedEvent()
      }
      is DorisAdEvent.Error -> {
        // Errors from IMA_CSAI and IMA_CSAI_LIVE ads are not reported. Other ad errors become
        // playback errors with the code "Ad exception" and an empty message when none is given.
        if (adEvent.adType != AdType.IMA_CSAI && adEvent.adType != AdType.IMA_CSAI_LIVE) {
          val message = adEvent.error.message
          onPlayerErrorEvent("Ad exception", message.orEmpty(), adEvent.error)
        }
      }
      else -> {}
    }
  }
  // endregion DorisOutput

  override fun onAppEnterBackground() {
    // Read only when building position events.
    isAppBackgrounded = true
  }

  override fun onAppEnterForeground() {
    isAppBackgrounded = false
  }

  /**
   * The frame loop stops first. unload() runs while playerManager is still set, because removing
   * the player view looks it up through the manager. Cancelling the scope's children abandons any
   * load still waiting on creation.
   */
  fun release() {
    Choreographer.getInstance().removeFrameCallback(frameCallback)
    this.unload()
    playerManager?.release()
    playerManager = null
    messagingPlugin?.stop()
    messagingPlugin = null
    removeAllViews()
    RNAppStatusObserver.getInstance().unregister(this)
    RNPictureInPictureObserver.unregister(this)
    playerViewScope.coroutineContext.cancelChildren()
  }

  private fun addPlayerViewIfAbsent(playerManager: PlayerManager) {
    // Only the first load adds the view. The view config is applied again once the player view is
    // in this hierarchy, since earlier attempts may have returned at the attachment check.
    if (this.childCount == 0) {
      this.addView(playerManager.getUiManager().getPlayerView(), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      applyViewConfig(viewConfig)
    }
  }

  private fun removePlayerViewIfExists(playerManager: PlayerManager?) {
    if (this.childCount == 0) {
      return
    }
    // Without a manager the view cannot be looked up, and any child stays in place.
    val view = playerManager?.getUiManager()?.getPlayerView() ?: return
    this.removeView(view)
  }

  /**
   * Returns the content id only when a cast session is connected, a cast context is available, and
   * its media client is not idle. Otherwise it returns null.
   */
  private fun getCastPlayingContentId(): String? {
    if (!CastUtil.getCurrentCastState(context).isConnected) {
      return null
    }
    val castContext = CastUtil.obtainCastContext(context) ?: return null
    val remoteMediaClient = castContext.sessionManager
      .currentCastSession
      ?.remoteMediaClient
      ?.takeIf { it.playerState != MediaStatus.PLAYER_STATE_IDLE } ?: return null

    return remoteMediaClient.mediaStatus?.mediaInfo?.contentId
  }

  private fun onPlayerErrorEvent(code: String, message: String, exception: Exception?) {
    // getStackTraceString returns an empty string for a null exception or an unknown-host
    // failure; the exception's own description, or null, is sent to JS instead.
    val errorString = android.util.Log.getStackTraceString(exception)
    val details = errorString.ifEmpty { exception?.toString() }
    output.onPlaybackErrorEvent(RNPlaybackErrorData(code, message, details))
  }

  private fun onHttpErrorEvent(error: GalrefenSdkError) {
    // The name is the runtime subtype's simple name, with "UnknownError" used when there is none.
    val name = error::class.simpleName ?: "UnknownError"
    // Exhaustive over GalrefenSdkError subtypes. A new subtype fails compilation here until it is
    // mapped.
    val errorData = when (error) {
      is GalrefenSdkError.Generic -> RNHttpErrorData(
        reason = RNHttpErrorReason.GeneralError,
        httpErrorCode = null,
        errorName = name,
        errorDebugInfo = error.debugInfo
      )
      is GalrefenSdkError.InvalidRequest -> RNHttpErrorData(
        reason = RNHttpErrorReason.InvalidRequest,
        httpErrorCode = null,
        errorName = name,
        errorDebugInfo = null
      )
      is GalrefenSdkError.InvalidStatusCode -> RNHttpErrorData(
        reason = RNHttpErrorReason.InvalidStatus,
        httpErrorCode = error.code,
        errorName = name,
        errorDebugInfo = null
      )
      is GalrefenSdkError.MissingAuthToken -> RNHttpErrorData(
        reason = RNHttpErrorReason.MissingAuthData,
        httpErrorCode = null,
        errorName = name,
        errorDebugInfo = null
      )
      is GalrefenSdkError.RefreshedTokenMatchesExpiredOne -> RNHttpErrorData(
        reason = RNHttpErrorReason.RefreshedTokenMatchesExpiredOne,
        httpErrorCode = null,
        errorName = name,
        errorDebugInfo = null
      )
    }
    output.onHttpErrorEvent(errorData)
  }

  private fun onBeaconErrorEvent(error: DorisBeaconError) {
    // Beacon reasons not listed here are reported as GeneralError.
    val reason = when (error.reason) {
      BeaconService.BeaconError.ACCESS_FORBIDDEN -> RNBeaconErrorReason.AccessForbidden
      BeaconService.BeaconError.GEO_RESTRICTED -> RNBeaconErrorReason.GeoRestricted
      BeaconService.BeaconError.CONFLICT_ANOTHER_SESSION -> RNBeaconErrorReason.ConflictAnotherSession
      else -> RNBeaconErrorReason.GeneralError
    }
    output.onBeaconErrorEvent(RNBeaconErrorData(reason = reason))
  }

  private fun updateAccessibility(displayType: RNPlayerViewDisplayType?) {
    // The MAX and REGULAR display types hide the side menu and its descendants from accessibility
    // services. Every other value, including null, marks it important again.
    when (displayType) {
      RNPlayerViewDisplayType.MAX,
      RNPlayerViewDisplayType.REGULAR -> {
        setRootAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS)
      }
      else -> {
        setRootAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES)
      }
    }
  }

  private fun setRootAccessibility(accessibilityMode:Int) {
    // Searches the activity's root view hierarchy for a view whose class is named "SideMenuRoot".
    // Without an activity or a match, nothing changes.
    getActivity(context)?.window?.decorView?.rootView?.let { rootView ->
      val sideMenuRoot = rootView.findViewByClassName("SideMenuRoot")
      sideMenuRoot?.importantForAccessibility =
        accessibilityMode
    }
  }

  private fun getActivity(context: Context?): Activity? {
    // ThemedReactContext is checked before the ContextWrapper case because its own current
    // activity is wanted. This view's ContextThemeWrapper otherwise unwraps through baseContext to
    // activityContext.
    if (context is ThemedReactContext) {
      return context.currentActivity
    }
    if (context is Activity) {
      return context
    }
    if (context is ContextWrapper) {
      return getActivity(context.baseContext)
    }
    return null
  }

  companion object {
    private const val TAG = "RNPlayerView"
    /**
     * Used only for debug logs. Pretty printing keeps config dumps readable, and any field named
     * testIdentifiers, at any depth, is left out.
     */
    private val loggingGson: Gson = GsonBuilder()
      .setPrettyPrinting()
      .setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipField(f: FieldAttributes): Boolean {
          return f.name == "testIdentifiers"
        }

        override fun shouldSkipClass(clazz: Class<*>): Boolean {
          return false
        }
      })
      .create()
  }
}
