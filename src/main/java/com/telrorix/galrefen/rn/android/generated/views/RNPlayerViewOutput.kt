/*
 * Defines the event side of the player view: one callback per event the native player can raise
 * toward JavaScript, plus a view id. The view manager builds an RNPlayerViewDefaultOutput and
 * passes it into each RNPlayerView it creates. Every callback name here equals a key exported by
 * RNPlayerViewManager.getExportedCustomDirectEventTypeConstants, which is how JS props are matched
 * to events. Callbacks taking a data type forward that payload, while zero-argument ones signal
 * only that the event happened.
 */
package com.telrorix.galrefen.rn.android.generated.views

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
 * Holds references to event emitters which will be setup by the
 * ViewManager implementation
 * */
interface RNPlayerViewOutput {
    /**
     * This is the only var in the interface, so an implementation must allow the id to be
     * reassigned after construction, while every callback stays a read-only val.
     */
    open var viewId: Int
    
    open val onSmartSubtitlesPreferenceChangedEvent: ((RNSmartSubtitlePreferenceChangedData)  ->  Unit)
    
    /**
     * Four events share RNTrackChangedData: subtitle and audio track changes and selections all
     * carry the same payload type, so changing that type affects all four callbacks.
     */
    open val onSubtitleTrackChangedEvent: ((RNTrackChangedData)  ->  Unit)
    
    open val onAudioTrackChangedEvent: ((RNTrackChangedData)  ->  Unit)
    
    open val onSubtitleTrackSelectedEvent: ((RNTrackChangedData)  ->  Unit)
    
    open val onAudioTrackSelectedEvent: ((RNTrackChangedData)  ->  Unit)
    
    open val onSeekTriggeredEvent: ((RNSeekTriggeredEventData)  ->  Unit)
    
    open val onSeekEndedEvent: ((RNSeekEndedEventData)  ->  Unit)
    
    open val onPlaybackRateChangedEvent: ((RNPlaybackRateChangedData)  ->  Unit)
    
    open val onPlaybackPositionChangedEvent: ((RNPlaybackPositionChangedData)  ->  Unit)
    
    open val onPlayerStateChangedEvent: ((RNPlayerStateChangedData)  ->  Unit)
    
    open val onBandwidthPolicyModeChangedEvent: ((RNBandwidthPolicyModeChangedData)  ->  Unit)
    
    open val onPlaybackErrorEvent: ((RNPlaybackErrorData)  ->  Unit)
    
    open val onHttpErrorEvent: ((RNHttpErrorData)  ->  Unit)
    
    open val onBeaconErrorEvent: ((RNBeaconErrorData)  ->  Unit)
    
    /**
     * The ad lifecycle callbacks carry no payload; a listener learns only that the event fired.
     */
    open val onAdBreakStartedEvent: (()  ->  Unit)
    
    open val onAdStartedEvent: (()  ->  Unit)
    
    open val onAdPausedEvent: (()  ->  Unit)
    
    open val onAdResumedEvent: (()  ->  Unit)
    
    open val onAdEndedEvent: (()  ->  Unit)
    
    open val onAdBreakEndedEvent: (()  ->  Unit)
    
    open val onAdLearnMoreTappedEvent: (()  ->  Unit)
    
    open val onSkipMarkerButtonTappedEvent: ((RNSkipMarkerData)  ->  Unit)
    
    /**
     * Named with Tap rather than Tapped like its neighbours; the exported event key in
     * RNPlayerViewManager uses the same spelling, and both must stay identical.
     */
    open val onCloseButtonTapEvent: (()  ->  Unit)
    
    open val onShareButtonTappedEvent: (()  ->  Unit)
    
    open val onFavouriteButtonTappedEvent: (()  ->  Unit)
    
    open val onStatsButtonTappedEvent: (()  ->  Unit)
    
    open val onEpgButtonTappedEvent: (()  ->  Unit)
    
    open val onAnnotationsButtonTappedEvent: (()  ->  Unit)
    
    open val onWatchlistButtonTappedEvent: (()  ->  Unit)
    
    open val onCastButtonTappedEvent: (()  ->  Unit)
    
    open val onSettingButtonTappedEvent: (()  ->  Unit)
    
    open val onFullScreenButtonTappedEvent: ((RNFullScreenButtonTapData)  ->  Unit)
    
    open val onEnterPipEvent: (()  ->  Unit)
    
    open val onExitPipEvent: (()  ->  Unit)
    
    open val onVideoChangedEvent: ((RNVideoChangedData)  ->  Unit)
    
    open val onCastStatusChangedEvent: ((RNCastStatusChangedData)  ->  Unit)
    
    /**
     * This name, including Stated, matches the exported event key in RNPlayerViewManager exactly,
     * so renaming either one alone breaks the pairing.
     */
    open val onPlaylistViewStatedChangedEvent: ((RNPlaylistViewStateChangedData)  ->  Unit)
}
