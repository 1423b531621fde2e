/*
 * Turns each player-view callback into a React Native direct event for the view whose tag is
 * viewId. Every callback property is a lambda that passes its event name and optional payload to
 * emit. emit looks up RCTEventEmitter on the ThemedReactContext and calls receiveEvent. Payload
 * types all extend Mappable and go across through toMap; the ad, PiP and most button-tap events
 * pass null. Each lambda reads viewId when it runs, not when it is built, so the tag can be set
 * after construction and later events pick it up.
 */
package com.telrorix.galrefen.rn.android.generated.views

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import com.telrorix.galrefen.rn.android.generated.common.Mappable
import com.telrorix.galrefen.rn.android.generated.types.RNBandwidthPolicyModeChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNBeaconErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNCastStatusChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNFullScreenButtonTapData
import com.telrorix.galrefen.rn.android.generated.types.RNHttpErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackErrorData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackPositionChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaybackRateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlayerStateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNPlaylistViewStateChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekEndedEventData
import com.telrorix.galrefen.rn.android.generated.types.RNSeekTriggeredEventData
import com.telrorix.galrefen.rn.android.generated.types.RNSkipMarkerData
import com.telrorix.galrefen.rn.android.generated.types.RNSmartSubtitlePreferenceChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNTrackChangedData
import com.telrorix.galrefen.rn.android.generated.types.RNVideoChangedData

/**
 * Sends the view's events to JS as direct events of the view whose React tag is [viewId]; each event is
 * named after its callback, and its data (if any) goes across as a map.
 */
class RNPlayerViewDefaultOutput(private val context: ThemedReactContext) : RNPlayerViewOutput {

    /**
     * Stays -1 until it is assigned; events fired before the view's React tag is written here are
     * sent with -1 as their target.
     */
    override var viewId: Int = -1

    /**
     * The string given to emit is the name JS listens on; each one here repeats its property name.
     */
    override val onSmartSubtitlesPreferenceChangedEvent: (RNSmartSubtitlePreferenceChangedData) -> Unit = { emit("onSmartSubtitlesPreferenceChangedEvent", it) }

    override val onSubtitleTrackChangedEvent: (RNTrackChangedData) -> Unit = { emit("onSubtitleTrackChangedEvent", it) }

    override val onAudioTrackChangedEvent: (RNTrackChangedData) -> Unit = { emit("onAudioTrackChangedEvent", it) }

    /**
     * Changed and Selected events share RNTrackChangedData but go out under different names, so JS
     * can listen to one without the other.
     */
    override val onSubtitleTrackSelectedEvent: (RNTrackChangedData) -> Unit = { emit("onSubtitleTrackSelectedEvent", it) }

    override val onAudioTrackSelectedEvent: (RNTrackChangedData) -> Unit = { emit("onAudioTrackSelectedEvent", it) }

    override val onSeekTriggeredEvent: (RNSeekTriggeredEventData) -> Unit = { emit("onSeekTriggeredEvent", it) }

    override val onSeekEndedEvent: (RNSeekEndedEventData) -> Unit = { emit("onSeekEndedEvent", it) }

    override val onPlaybackRateChangedEvent: (RNPlaybackRateChangedData) -> Unit = { emit("onPlaybackRateChangedEvent", it) }

    override val onPlaybackPositionChangedEvent: (RNPlaybackPositionChangedData) -> Unit = { emit("onPlaybackPositionChangedEvent", it) }

    override val onPlayerStateChangedEvent: (RNPlayerStateChangedData) -> Unit = { emit("onPlayerStateChangedEvent", it) }

    override val onBandwidthPolicyModeChangedEvent: (RNBandwidthPolicyModeChangedData) -> Unit = { emit("onBandwidthPolicyModeChangedEvent", it) }

    override val onPlaybackErrorEvent: (RNPlaybackErrorData) -> Unit = { emit("onPlaybackErrorEvent", it) }

    override val onHttpErrorEvent: (RNHttpErrorData) -> Unit = { emit("onHttpErrorEvent", it) }

    override val onBeaconErrorEvent: (RNBeaconErrorData) -> Unit = { emit("onBeaconErrorEvent", it) }

    /**
     * Null data makes emit pass a null params map, so JS gets the event with no payload.
     */
    override val onAdBreakStartedEvent: () -> Unit = { emit("onAdBreakStartedEvent", null) }

    override val onAdStartedEvent: () -> Unit = { emit("onAdStartedEvent", null) }

    override val onAdPausedEvent: () -> Unit = { emit("onAdPausedEvent", null) }

    override val onAdResumedEvent: () -> Unit = { emit("onAdResumedEvent", null) }

    override val onAdEndedEvent: () -> Unit = { emit("onAdEndedEvent", null) }

    override val onAdBreakEndedEvent: () -> Unit = { emit("onAdBreakEndedEvent", null) }

    override val onAdLearnMoreTappedEvent: () -> Unit = { emit("onAdLearnMoreTappedEvent", null) }

    override val onSkipMarkerButtonTappedEvent: (RNSkipMarkerData) -> Unit = { emit("onSkipMarkerButtonTappedEvent", it) }

    override val onCloseButtonTapEvent: () -> Unit = { emit("onCloseButtonTapEvent", null) }

    override val onShareButtonTappedEvent: () -> Unit = { emit("onShareButtonTappedEvent", null) }

    override val onFavouriteButtonTappedEvent: () -> Unit = { emit("onFavouriteButtonTappedEvent", null) }

    override val onStatsButtonTappedEvent: () -> Unit = { emit("onStatsButtonTappedEvent", null) }

    override val onEpgButtonTappedEvent: () -> Unit = { emit("onEpgButtonTappedEvent", null) }

    override val onAnnotationsButtonTappedEvent: () -> Unit = { emit("onAnnotationsButtonTappedEvent", null) }

    override val onWatchlistButtonTappedEvent: () -> Unit = { emit("onWatchlistButtonTappedEvent", null) }

    override val onCastButtonTappedEvent: () -> Unit = { emit("onCastButtonTappedEvent", null) }

    override val onSettingButtonTappedEvent: () -> Unit = { emit("onSettingButtonTappedEvent", null) }

    /**
     * Unlike the other button taps, the fullscreen tap carries data, converted with toMap like any
     * payload.
     */
    override val onFullScreenButtonTappedEvent: (RNFullScreenButtonTapData) -> Unit = { emit("onFullScreenButtonTappedEvent", it) }

    override val onEnterPipEvent: () -> Unit = { emit("onEnterPipEvent", null) }

    override val onExitPipEvent: () -> Unit = { emit("onExitPipEvent", null) }

    override val onVideoChangedEvent: (RNVideoChangedData) -> Unit = { emit("onVideoChangedEvent", it) }

    override val onCastStatusChangedEvent: (RNCastStatusChangedData) -> Unit = { emit("onCastStatusChangedEvent", it) }

    override val onPlaylistViewStatedChangedEvent: (RNPlaylistViewStateChangedData) -> Unit = { emit("onPlaylistViewStatedChangedEvent", it) }

    /**
     * Shared by every callback; data?.toMap() keeps null as null, so only events with a payload
     * build a map.
     */
    private fun emit(eventName: String, data: Mappable?) {
        // The ?. drops the event when getJSModule returns null, so no error reaches the caller.
        context.getJSModule(RCTEventEmitter::class.java)?.receiveEvent(viewId, eventName, data?.toMap())
    }
}
