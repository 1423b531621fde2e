/*
 * Registers the native player component with React Native and carries traffic both ways between
 * JavaScript and the player view. Props arrive as JSON strings. Each one is parsed with
 * Mappable.gson into a JSONPayload wrapper, and only its data is pushed onto the view through
 * RNPlayerViewInput. Commands take the same parse-then-dispatch path in receiveCommand, whether JS
 * sends them by name or through the codegen interface methods. Events go the other way: each view
 * gets its own RNPlayerViewDefaultOutput, and the names exported here are what JS props bind to. A
 * view is created per mount in createViewInstance and released when React drops it.
 */
package com.telrorix.galrefen.rn.android.generated.views

import com.telrorix.galrefen.rn.android.generated.RNServiceContainer
import com.telrorix.galrefen.rn.android.generated.common.JSONPayload
import com.telrorix.galrefen.rn.android.generated.common.Mappable
import com.telrorix.galrefen.rn.android.generated.types.RNLoadData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerConfig
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToPositionData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekToTimestampData
import com.telrorix.galrefen.rn.android.generated.types.RNViewConfig
import com.telrorix.galrefen.rn.android.implementations.universal.RNPlayerView
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RNPlayerViewManagerDelegate
import com.facebook.react.viewmanagers.RNPlayerViewManagerInterface
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * ViewManager for RNPlayerView.
*/
@ReactModule(name = RNPlayerViewManager.NAME)
class RNPlayerViewManager(
  private val reactContext: ReactApplicationContext,
  private val serviceContainer: RNServiceContainer
) : SimpleViewManager<RNPlayerView>(), RNPlayerViewManagerInterface<RNPlayerView> {
  /**
   * Codegen delegate that React Native uses to route prop updates and commands to this manager's
   * setters and command methods; getDelegate always hands back this one instance.
   */
  private val delegate = RNPlayerViewManagerDelegate(this)

  override fun getDelegate(): ViewManagerDelegate<RNPlayerView> = delegate

  override fun getName(): String {
    return RNPlayerViewManager.NAME
  }

  /**
   * The player gets the current Activity when there is one and falls back to the themed context
   * itself, so a view created while no Activity is attached still has a Context. Each view gets a
   * fresh RNPlayerViewDefaultOutput bound to this context for emitting events.
   */
  override fun createViewInstance(context: ThemedReactContext): RNPlayerView {
    return RNPlayerView(
         context.currentActivity ?: context,
         serviceContainer,
         RNPlayerViewDefaultOutput(context)
       )
  }

  /**
   * release runs after the base class has done its own drop handling, once for each view React
   * unmounts.
   */
  override fun onDropViewInstance(view: RNPlayerView) {
    super.onDropViewInstance(view)
    view.release()
  }

  @ReactProp(name = "viewConfig")
  override fun setViewConfig(view: RNPlayerView?, value: String?) {
    // The prop reaches the view only through RNPlayerViewInput; a view that doesn't implement it
    // ignores the prop without logging. The value is JSON for a JSONPayload wrapper, and only its
    // data is assigned. A parse exception is printed to standard output, and Gson turns a null
    // string into a null result, so in both cases the previous viewConfig stays in place.
    if (view is RNPlayerViewInput) {
      val obj: JSONPayload<RNViewConfig>? = try {
        Mappable.gson.fromJson(value, object : TypeToken<JSONPayload<RNViewConfig>>() {}.type)
      } catch (e: Exception) {
      println(e.toString())
      null
      }
      obj?.let {
        view.viewConfig = it.data
      }
    }
  }

  @ReactProp(name = "playerConfig")
  override fun setPlayerConfig(view: RNPlayerView?, value: String?) {
    // Same parse-and-assign path as setViewConfig, applied to playerConfig: null or unparseable
    // JSON keeps the current config.
    if (view is RNPlayerViewInput) {
      val obj: JSONPayload<RNPlayerConfig>? = try {
        Mappable.gson.fromJson(value, object : TypeToken<JSONPayload<RNPlayerConfig>>() {}.type)
      } catch (e: Exception) {
      println(e.toString())
      null
      }
      obj?.let {
        view.playerConfig = it.data
      }
    }
  }

  override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
    // Starts from the base class's map, or from an empty map if that is null, and adds one direct
    // event per name, each registered under the same name. For example, onSeekEndedEvent is
    // delivered to a JS prop called onSeekEndedEvent. Each key equals a callback name in
    // RNPlayerViewOutput, so the two lists must be kept in step.
    return (super.getExportedCustomDirectEventTypeConstants() ?: mutableMapOf<String, Any>()).apply {
      put("onSmartSubtitlesPreferenceChangedEvent", mapOf("registrationName" to "onSmartSubtitlesPreferenceChangedEvent"))
      put("onSubtitleTrackChangedEvent", mapOf("registrationName" to "onSubtitleTrackChangedEvent"))
      put("onAudioTrackChangedEvent", mapOf("registrationName" to "onAudioTrackChangedEvent"))
      put("onSubtitleTrackSelectedEvent", mapOf("registrationName" to "onSubtitleTrackSelectedEvent"))
      put("onAudioTrackSelectedEvent", mapOf("registrationName" to "onAudioTrackSelectedEvent"))
      put("onSeekTriggeredEvent", mapOf("registrationName" to "onSeekTriggeredEvent"))
      put("onSeekEndedEvent", mapOf("registrationName" to "onSeekEndedEvent"))
      put("onPlaybackRateChangedEvent", mapOf("registrationName" to "onPlaybackRateChangedEvent"))
      put("onPlaybackPositionChangedEvent", mapOf("registrationName" to "onPlaybackPositionChangedEvent"))
      put("onPlayerStateChangedEvent", mapOf("registrationName" to "onPlayerStateChangedEvent"))
      put("onBandwidthPolicyModeChangedEvent", mapOf("registrationName" to "onBandwidthPolicyModeChangedEvent"))
      put("onPlaybackErrorEvent", mapOf("registrationName" to "onPlaybackErrorEvent"))
      put("onHttpErrorEvent", mapOf("registrationName" to "onHttpErrorEvent"))
      put("onBeaconErrorEvent", mapOf("registrationName" to "onBeaconErrorEvent"))
      put("onAdBreakStartedEvent", mapOf("registrationName" to "onAdBreakStartedEvent"))
      put("onAdStartedEvent", mapOf("registrationName" to "onAdStartedEvent"))
      put("onAdPausedEvent", mapOf("registrationName" to "onAdPausedEvent"))
      put("onAdResumedEvent", mapOf("registrationName" to "onAdResumedEvent"))
      put("onAdEndedEvent", mapOf("registrationName" to "onAdEndedEvent"))
      put("onAdBreakEndedEvent", mapOf("registrationName" to "onAdBreakEndedEvent"))
      put("onAdLearnMoreTappedEvent", mapOf("registrationName" to "onAdLearnMoreTappedEvent"))
      put("onSkipMarkerButtonTappedEvent", mapOf("registrationName" to "onSkipMarkerButtonTappedEvent"))
      put("onCloseButtonTapEvent", mapOf("registrationName" to "onCloseButtonTapEvent"))
      put("onShareButtonTappedEvent", mapOf("registrationName" to "onShareButtonTappedEvent"))
      put("onFavouriteButtonTappedEvent", mapOf("registrationName" to "onFavouriteButtonTappedEvent"))
      put("onStatsButtonTappedEvent", mapOf("registrationName" to "onStatsButtonTappedEvent"))
      put("onEpgButtonTappedEvent", mapOf("registrationName" to "onEpgButtonTappedEvent"))
      put("onAnnotationsButtonTappedEvent", mapOf("registrationName" to "onAnnotationsButtonTappedEvent"))
      put("onWatchlistButtonTappedEvent", mapOf("registrationName" to "onWatchlistButtonTappedEvent"))
      put("onCastButtonTappedEvent", mapOf("registrationName" to "onCastButtonTappedEvent"))
      put("onSettingButtonTappedEvent", mapOf("registrationName" to "onSettingButtonTappedEvent"))
      put("onFullScreenButtonTappedEvent", mapOf("registrationName" to "onFullScreenButtonTappedEvent"))
      put("onEnterPipEvent", mapOf("registrationName" to "onEnterPipEvent"))
      put("onExitPipEvent", mapOf("registrationName" to "onExitPipEvent"))
      put("onVideoChangedEvent", mapOf("registrationName" to "onVideoChangedEvent"))
      put("onCastStatusChangedEvent", mapOf("registrationName" to "onCastStatusChangedEvent"))
      put("onPlaylistViewStatedChangedEvent", mapOf("registrationName" to "onPlaylistViewStatedChangedEvent"))
    }
      }

  /**
   * Dispatches commands by name to the RNPlayerViewInput methods. Commands with a payload read one
   * JSON string at argument index 0 and parse it into a JSONPayload of the matching type before
   * passing its data on. A null args array gives a null string, and the non-null cast inside the
   * try then throws. That exception is caught and printed like a parse error, and the command is
   * dropped without touching the view.
   */
  override fun receiveCommand(view: RNPlayerView, commandId: String?, args: ReadableArray?) {
    if (view is RNPlayerViewInput) {
      when (commandId) {
                "play" -> view.play()
                "pause" -> view.pause()
                "seekToTimestamp" -> {
                  val arg0Str = args?.getString(0)
                  val qualityCatcher = arg0Str
                  val obj = try {
                    // For example, seekToTimestamp(view, "not json") reaches this line, Gson
                    // throws, the exception is printed, and no seek happens.
                    Mappable.gson.fromJson(qualityCatcher, object : TypeToken<JSONPayload<RNSeekToTimestampData>>() {}.type) as JSONPayload<RNSeekToTimestampData>
                  } catch (e: Exception) {
                    println(e.toString())
                    null
                  }
                  obj?.let {
                    view.seekToTimestamp(it.data)
                  }
                }
                "seekToPosition" -> {
                  val arg0Str = args?.getString(0)
                  val qualityCatcher = arg0Str
                  val obj = try {
                    Mappable.gson.fromJson(qualityCatcher, object : TypeToken<JSONPayload<RNSeekToPositionData>>() {}.type) as JSONPayload<RNSeekToPositionData>
                  } catch (e: Exception) {
                    println(e.toString())
                    null
                  }
                  obj?.let {
                    view.seekToPosition(it.data)
                  }
                }
                "load" -> {
                  val arg0Str = args?.getString(0)
                  val qualityCatcher = arg0Str
                  val obj = try {
                    // load parses into RNLoadData and follows the same failure handling as the two
                    // seek commands.
                    Mappable.gson.fromJson(qualityCatcher, object : TypeToken<JSONPayload<RNLoadData>>() {}.type) as JSONPayload<RNLoadData>
                  } catch (e: Exception) {
                    println(e.toString())
                    null
                  }
                  obj?.let {
                    view.load(it.data)
                  }
                }
                "unload" -> view.unload()
        else -> {
          // Unknown names are logged rather than thrown, so a command name that JS and native
          // disagree on leaves the view untouched.
          LogInstrumentation.d("RNPlayerViewManager", "Unknown command: $commandId")
        }
          }
    } else {
      LogInstrumentation.e("RNPlayerViewManager", "Error: view does not implement Input")
    }
      }

  // The codegen interface's commands; each takes the same path as the command sent by name.
  override fun play(view: RNPlayerView) = receiveCommand(view, "play", null)

  override fun pause(view: RNPlayerView) = receiveCommand(view, "pause", null)

  override fun unload(view: RNPlayerView) = receiveCommand(view, "unload", null)

  /**
   * Whatever the url parameter holds is wrapped as the single argument and parsed by
   * receiveCommand as JSONPayload<RNLoadData> JSON. It must therefore be that JSON rather than a
   * bare value. The two seek methods below pass their strings the same way.
   */
  override fun load(view: RNPlayerView, url: String) = receiveCommand(view, "load", JavaOnlyArray.of(url))

  override fun seekToPosition(view: RNPlayerView, position: String) = receiveCommand(view, "seekToPosition", JavaOnlyArray.of(position))

  override fun seekToTimestamp(view: RNPlayerView, timestamp: String) = receiveCommand(view, "seekToTimestamp", JavaOnlyArray.of(timestamp))

  companion object {
    // Used by both @ReactModule and getName; it is the component name JS must request for this
    // manager to handle the view.
    const val NAME = "RNPlayerView"
  }
}
