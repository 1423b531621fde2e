/*
 * Exposes RNDicePlayerView to React Native as a native view with props, direct events and
 * commands. Each view is built in a context themed with DorisPlayerTheme and is released when
 * React drops it. The videoData prop drives the player: the first parsed config initializes the
 * SDK once, then the video is loaded unless its source is already playing, and unparseable data
 * unloads it. Other props map onto view setters, and numeric command ids are routed to seek
 * methods.
 */
package com.telrorix.video

import android.view.ContextThemeWrapper
import androidx.media3.common.util.Log
import com.telrorix.video.props.RNDisplayType
import com.telrorix.video.props.RNPlugins
import com.telrorix.video.props.RNPropsParser
import com.telrorix.video.props.RNVideoData
import com.alletec.doris.ui.R
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.annotations.ReactProp

class RNDicePlayerViewManager(private val reactApplicationContext: ReactApplicationContext) :
  ViewGroupManager<RNDicePlayerView>() {

  override fun getName(): String = "RNDReactNativeDiceVideo"

  override fun createViewInstance(reactContext: ThemedReactContext): RNDicePlayerView {
    // The player theme is layered over the React context so the player UI resolves its styles from
    // it, then wrapped again because the view needs a ThemedReactContext.
    val dorisCustomTheme = ContextThemeWrapper(reactContext, R.style.DorisPlayerTheme)

    val wrappedDorisCustomTheme = ThemedReactContext(
      reactApplicationContext,
      dorisCustomTheme,
      null,
      -1
    )

    return RNDicePlayerView(wrappedDorisCustomTheme)
  }

  /**
   * Releasing before super frees the player when React removes the view.
   */
  override fun onDropViewInstance(view: RNDicePlayerView) {
    view.release()
    super.onDropViewInstance(view)
  }

  /**
   * Each event name is also its registrationName, so JS receives an event through the prop of the
   * same name.
   */
  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
    val builder = MapBuilder.builder<String, Any>()

    for (event in RNDiceVideoEventEmitter.events) {
      builder.put(event, MapBuilder.of("registrationName", event))
    }

    return builder.build()
  }

  /**
   * PROPERTIES
   */

  @ReactProp(name = Props.VIDEO_DATA)
  fun setVideoData(playerView: RNDicePlayerView, videoDataMap: ReadableMap?) {
    Log.d(TAG, "Set video data")

    // Config is parsed separately from the same map. init runs only while isSdkInitialized is
    // false, so config sent in later updates is ignored.
    val propsConfig = videoDataMap?.let { RNVideoData.createRNConfigFromReadableMap(it) }

    if (propsConfig != null && !playerView.isSdkInitialized) {
      Log.d(TAG, "Init Galrefen SDK")
      playerView.init(propsConfig)
    }

    val propsVideoData = videoDataMap?.let { RNVideoData.createFromReadableMap(it) }

    // A null map or data that fails to parse unloads the player instead of keeping the previous
    // item.
    if (propsVideoData === null) {
      Log.d(TAG, "Couldn't parse video data, unloading")
      playerView.unload()
      return
    }

    // True means this source is already playing, so a re-sent prop does not restart playback.
    val shouldReLoadVideo = playerView.isCurrentlyPlaying(propsVideoData.source)
    if (shouldReLoadVideo) {
      Log.d(TAG, "Same source, skip loading")
      return
    }

    playerView.load(propsVideoData)
  }

  @ReactProp(name = Props.NOW_PLAYING)
  fun setNowPlaying(playerView: RNDicePlayerView, nowPlayingMap: ReadableMap?) {
    playerView.setNowPlayingInfo(RNPropsParser.parseNowPlaying(nowPlayingMap))
  }

  @ReactProp(name = Props.OVERLAY_CONFIG)
  fun setOverlayConfig(playerView: RNDicePlayerView, overlayConfigMap: ReadableMap?) {
    playerView.setOverlayConfig(RNPropsParser.parseOverlayConfig(overlayConfigMap))
  }

  @ReactProp(name = Props.BUTTONS)
  fun setButtons(playerView: RNDicePlayerView, buttonsMap: ReadableMap?) {
    playerView.setButtonConfig(RNPropsParser.parseButtons(buttonsMap))
  }

  @ReactProp(name = Props.IS_FAVOURITE)
  fun setIsFavourite(playerView: RNDicePlayerView, isFavourite: Boolean) {
  }

  @ReactProp(name = Props.IS_MINIMISE_BUTTON, defaultBoolean = false)
  fun setIsMinimiseButton(playerView: RNDicePlayerView, isMinimised: Boolean) {
    playerView.setIsMinimiseButton(isMinimised);
  }

  @ReactProp(defaultInt = 0, name = Props.PROP_SUBTITLE_HORIZONTAL_PADDING)
  fun setSubtitleHorizontalPadding(playerView: RNDicePlayerView, padding: Int) {
  }

  @ReactProp(name = Props.IS_PAUSED, defaultBoolean = false)
  fun setIsPaused(playerView: RNDicePlayerView, shouldPause: Boolean) {
    playerView.setIsPaused(shouldPause);
  }

  @ReactProp(name = Props.IS_MUTED)
  fun setIsMute(playerView: RNDicePlayerView, isMuted: Boolean) {
    // Muting sets volume 0 and unmuting sets 1, so any other earlier volume is not restored.
    playerView.setAudioVolume(if (isMuted) 0F else 1F);
  }

  @ReactProp(name = Props.DISPLAY_TYPE)
  fun setDisplayType(playerView: RNDicePlayerView, typeStr: String?) {
    playerView.setDisplayType(RNDisplayType.parse(typeStr))
  }

  @ReactProp(name = Props.LOCALE)
  fun setLocale(playerView: RNDicePlayerView, locale: String?) {
    // A null locale leaves the current locale unchanged.
    if (locale == null) {
      return
    }
    playerView.setLocale(locale)
  }

  @ReactProp(name = Props.PLUGINS)
  fun setPlugins(playerView: RNDicePlayerView, pluginsMap: ReadableMap?) {
    if (pluginsMap != null) {
      RNPlugins.createFromReadableMap(pluginsMap)
    }
  }

  /**
   * These ids must match CommandId, since receiveCommand dispatches on the same numbers.
   */
  override fun getCommandsMap(): MutableMap<String, Int> =
    mutableMapOf(
      "seekToNow" to CommandId.SEEK_TO_NOW,
      "seekToTimestamp" to CommandId.SEEK_TO_TIMESTAMP,
      "seekToPosition" to CommandId.SEEK_TO_POSITION,
      "replaceAdTagParameters" to CommandId.REPLACE_AD_TAG_PARAMETERS,
      "limitSeekableRange" to CommandId.LIMIT_SEEKABLE_RANGE,
    )

  @Deprecated("Deprecated in Java")
  override fun receiveCommand(playerView: RNDicePlayerView, commandId: Int, args: ReadableArray?) {
    // Every command needs a non-null args array, even seekToNow, which reads none.
    if (args == null) return

    when (commandId) {
      CommandId.SEEK_TO_NOW -> playerView.commandSeekToNow()
      CommandId.SEEK_TO_TIMESTAMP -> playerView.commandSeekToTimestamp(args.getString(0))
      // The position arrives in seconds and becomes milliseconds. Multiplying by 1000L widens to
      // Long, so 90 gives 90000L without Int overflow.
      CommandId.SEEK_TO_POSITION -> playerView.commandSeekToPosition(args.getInt(0) * 1000L)
    }
  }

  /**
   * Ids must stay unique. A duplicate would route two commands to the same branch.
   */
  private object CommandId {
    const val SEEK_TO_NOW = 1
    const val SEEK_TO_TIMESTAMP = 2
    const val SEEK_TO_POSITION = 3
    const val REPLACE_AD_TAG_PARAMETERS = 4
    const val LIMIT_SEEKABLE_RANGE = 5
  }

  /**
   * These strings must equal the prop keys that JS passes on the component.
   */
  private object Props {
    const val VIDEO_DATA = "videoData"
    const val NOW_PLAYING = "nowPlaying"
    const val OVERLAY_CONFIG = "overlayConfig"
    const val BUTTONS = "buttons"
    const val PROP_SUBTITLE_HORIZONTAL_PADDING = "subtitleHorizontalPadding"
    const val IS_FAVOURITE = "isFavourite"
    const val IS_MINIMISE_BUTTON = "isMinimiseButton"
    const val IS_MUTED = "isMuted"
    const val IS_PAUSED = "isPaused"
    const val DISPLAY_TYPE = "displayType"
    const val LOCALE = "locale"
    const val PLUGINS = "plugins"
  }

  companion object {
    private val TAG: String = RNDicePlayerViewManager::class.java.name
  }
}
