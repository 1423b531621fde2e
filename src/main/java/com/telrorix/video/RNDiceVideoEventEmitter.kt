/*
 * Turns player and UI callbacks into named React Native events for one native view. Each public
 * method builds an optional WritableMap payload and passes it through emit, emitWithEmptyPayload
 * or one of the emitWithPayload overloads to emitEvent. emitEvent finds the current React context
 * through the application and dispatches the event under viewId. The private Event enum supplies
 * the JavaScript-facing name for each case, and the companion exposes the full list of those
 * names.
 */
package com.telrorix.video

import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.telrorix.video.dorisui.JsEventType
import com.alletec.doris.ui.entity.marker.SkipMarker
import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.DorisBeaconError
import com.alletec.doris.entity.DorisCastError
import com.alletec.doris.entity.DorisPlayerError
import com.alletec.doris.entity.SmartSubtitleMapping
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

class RNDiceVideoEventEmitter(private val context: ReactContext) {
    /**
     * Starts as View.NO_ID. Every event is tagged with whatever id is set at the moment it is
     * emitted, so setViewId needs to run before events are sent.
     */
    private var viewId = View.NO_ID

    fun setViewId(viewId: Int) {
        this.viewId = viewId
    }

    fun onVideoLoad() {
        emit(Event.VIDEO_LOAD)
    }

    fun onVideoStart() {
        emit(Event.VIDEO_START)
    }

    fun onVideoEnded() {
        emit(Event.VIDEO_ENDED)
    }

    fun onVideoPaused(isPaused: Boolean) {
        emitWithPayload(Event.VIDEO_PAUSED) {
            putBoolean("isPaused", isPaused)
        }
    }

    fun onVideoTouched(motionEvent: MotionEvent?) {
        emitWithPayload(Event.VIDEO_TOUCHED) {
            // A null motion event still sends VIDEO_TOUCHED, with an empty map as payload, because
            // this return only leaves the builder lambda.
            if (motionEvent == null) return@emitWithPayload
            putDouble("downTime", motionEvent.downTime.toDouble())
            putDouble("eventTime", motionEvent.eventTime.toDouble())
            putInt("eventAction", motionEvent.action)
            putDouble("xPosition", motionEvent.x.toDouble())
            putDouble("yPosition", motionEvent.y.toDouble())
            putInt("metaState", motionEvent.metaState)
        }
    }

    fun onVideoAboutToEnd(isAboutToEnd: Boolean) {
        emitWithPayload(Event.VIDEO_ABOUT_TO_END) {
            putBoolean("isAboutToEnd", isAboutToEnd)
        }
    }

    fun onVideoProgress(
        currentDate: Double,
        currentPosition: Double,
        bufferedDuration: Double,
        seekableDuration: Double,
        isPipActive: Boolean,
        isAppBackgrounded: Boolean
    ) {
        // The PiP and background flags are built as a separate map and nested under "viewType",
        // for example {isPIPActive: true, isBackgrounded: false}.
        val viewType = Arguments.createMap().also {
            it.putBoolean("isPIPActive", isPipActive)
            it.putBoolean("isBackgrounded", isAppBackgrounded)
        }
        emitWithPayload(Event.VIDEO_PROGRESS) {
            // Each value is divided by 1000.0, so a currentPosition of 12500.0 is sent as
            // currentTime 12.5.
            putDouble("currentDate", currentDate / 1000.0)
            putDouble("currentTime", currentPosition / 1000.0)
            putDouble("playableDuration", bufferedDuration / 1000.0)
            putDouble("seekableDuration", seekableDuration / 1000.0)
            putMap("viewType", viewType)
        }
    }

    fun onAdBreakStarted() {
        emit(Event.AD_BREAK_STARTED)
    }

    fun onAdBreakEnded() {
        emit(Event.AD_BREAK_ENDED)
    }

    fun onAdStarted() {
        // Ad-level events send an empty map as payload, while ad-break events go through emit and
        // send null.
        emitWithEmptyPayload(Event.AD_STARTED)
    }

    fun onAdEnded() {
        emitWithEmptyPayload(Event.AD_ENDED)
    }

    fun onAdPaused() {
        emitWithEmptyPayload(Event.AD_PAUSE)
    }

    fun onAdResumed() {
        emitWithEmptyPayload(Event.AD_RESUME)
    }

    fun onAdClicked() {
        emitWithEmptyPayload(Event.AD_CLICKED)
    }

    fun onCastSwitch(isCasting: Boolean, needDisplay: Boolean = false) {
        emitWithPayload(Event.CAST_SWITCH) {
            putBoolean("isCasting", isCasting)
            putBoolean("needDisplay", needDisplay)
        }
    }

    fun onSeekEvent(type: JsEventType.Seek) {
        emitWithPayload(Event.SEEK) {
            putString("seekEventType", type.name)
        }
    }

    fun onSeekEnded(seekStartAt: Long, seekEndAt: Long) {
        emitWithPayload(Event.SEEK_ENDED) {
            // Both Long values are divided by 1000.0, so 90500 is sent as 90.5.
            putDouble("seekStartAt", seekStartAt / 1000.0)
            putDouble("seekEndAt", seekEndAt / 1000.0)
        }
    }

    fun onSeekToLive() {
        emit(Event.SEEK_TO_LIVE)
    }

    fun onAudioTrackChanged(language: String?, name: String?) {
        emitWithPayload(Event.AUDIO_TRACK_CHANGED) {
            putString("language", language)
            putString("name", name)
        }
    }

    fun onSubtitleTrackChanged(language: String?, name: String?) {
        emitWithPayload(Event.SUBTITLE_TRACK_CHANGED) {
            putString("language", language)
            putString("name", name)
        }
    }

    fun onSubtitlePreferenceChanged(mappings: List<SmartSubtitleMapping>) {
        emitWithPayload(Event.PREFERRED_SMART_SUBTITLES_CHANGED) {
            // Each mapping becomes {audio: {code}, subtitles: [{code, kind}]}. SUBTITLE is sent as
            // "subtitles" and CAPTIONS as "captions". An empty mappings list still emits an empty
            // array.
            val smartSubtitleArray = Arguments.createArray()
            mappings.forEach { mapping ->
                val mappingMap = Arguments.createMap()

                val audioMap = Arguments.createMap()
                audioMap.putString("code", mapping.audioLanguage)
                mappingMap.putMap("audio", audioMap)

                val subtitleArray = Arguments.createArray()
                mapping.preferredSubtitleLanguages.forEach { mappingPreferredSubtitle ->
                    val subtitleMap = Arguments.createMap()
                    subtitleMap.putString("code", mappingPreferredSubtitle.code)
                    val kindName = when (mappingPreferredSubtitle.kind) {
                        SmartSubtitleMapping.KindType.SUBTITLE -> "subtitles"
                        SmartSubtitleMapping.KindType.CAPTIONS -> "captions"
                    }
                    subtitleMap.putString("kind", kindName)
                    subtitleArray.pushMap(subtitleMap)
                }
                mappingMap.putArray("subtitles", subtitleArray)

                smartSubtitleArray.pushMap(mappingMap)
            }

            putArray("preferredSmartSubtitles", smartSubtitleArray)
        }
    }

    fun onBandwidthPolicyChanged(mode: BandwidthPolicy.Mode) {
        emitWithPayload(Event.BANDWIDTH_POLICY_MODE_CHANGED) {
            putString("bandwidthPolicyMode", mode.name)
        }
    }

    fun onMetadataChanged(id: String?, isLive: Boolean, title: String?) {
        // The event is dropped entirely when id is null or does not parse as an Int, for example
        // "abc" or "12a". An id of "42" is sent as the number 42.
        val intId = id?.toIntOrNull() ?: return
        emitWithPayload(Event.METADATA_CHANGED) {
            putInt("id", intId)
            putString("type", if (isLive) "LIVE" else "VOD")
            putString("title", title)
        }
    }

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        emitWithPayload(Event.PIP_CHANGED) {
            putBoolean("isInPip", isInPictureInPictureMode)
        }
    }

    fun onShareButton() {
        // Passes an empty map straight to emitWithPayload, which gives the same result as
        // emitWithEmptyPayload.
        emitWithPayload(Event.SHARE_BUTTON, Arguments.createMap())
    }

    fun onBackButton() {
        emit(Event.BACK_BUTTON)
    }

    fun onSettingsButton() {
        emit(Event.SETTING_BUTTON)
    }

    fun onCastButton() {
        emit(Event.CAST_BUTTON)
    }

    fun onPlaybackSpeedChanged(playbackSpeed: Float) {
        emitWithPayload(Event.PLAYBACK_RATE_CHANGED) {
            putDouble("playbackSpeed", playbackSpeed.toDouble())
        }
    }

    fun onSkipMarkerButton(skipMarker: SkipMarker) {
        emitWithPayload(Event.SKIP_MARKER_BUTTON) {
            // The marker type's enum name is lowercased, so a name such as OPENING is sent as
            // "opening".
            val type = skipMarker.type.name.lowercase()
            putString("type", type)
        }
    }

    fun onFullScreenButton(isFullScreen: Boolean) {
        emitWithPayload(Event.FULL_SCREEN_BUTTON) {
            putBoolean("isFullScreen", isFullScreen)
        }
    }

    fun onPlaylistEvent(type: JsEventType.Playlist) {
        emitWithPayload(Event.PLAYLIST) {
            putString("playlistEventType", type.name)
        }
    }

    /**
     * Beacon errors go to BEACON_ERROR with only their code. Cast errors send their name as the
     * exception text. All other errors send the stack trace of their exception.
     */
    fun onError(error: DorisPlayerError) {
        when (error) {
            is DorisBeaconError -> {
                onBeaconError(error.code)
            }
            is DorisCastError -> {
                onError("Playback exception", error.name)
            }
            else -> {
                onError("Playback exception", error.exception)
            }
        }
    }

    fun onError(errorString: String, exception: Exception?) {
        // Log.getStackTraceString returns an empty string for null. An empty trace falls back to
        // toString(), and when exception is null nothing is emitted.
        val error = Log.getStackTraceString(exception).takeIf {
            it.isNotEmpty()
        } ?: exception?.toString() ?: return
        onError(errorString, error)
    }

    /**
     * Takes the already-formatted text and nests it as {errorString, errorException} under the
     * "error" key of the ERROR payload.
     */
    private fun onError(errorString: String, exceptionString: String) {
        val error = Arguments.createMap()
        error.putString("errorString", errorString)
        error.putString("errorException", exceptionString)
        emitWithPayload(Event.ERROR) {
            putMap("error", error)
        }
    }

    fun onBeaconError(status: Int) {
        emitWithPayload(Event.BEACON_ERROR) {
            putInt("status", status)
        }
    }

    private fun emit(event: Event) {
        emitEvent(event, null)
    }

    private fun emitWithEmptyPayload(event: Event) {
        emitWithPayload(event, Arguments.createMap())
    }

    private fun emitWithPayload(event: Event, payload: WritableMap) {
        emitEvent(event, payload)
    }

    /**
     * Creates a fresh map, runs the builder with that map as receiver, and then dispatches it.
     */
    private fun emitWithPayload(event: Event, payloadCreator: WritableMap.() -> Unit) {
        emitWithPayload(event, Arguments.createMap().also(payloadCreator))
    }

    /**
     * Every lookup step is a safe call. If the application is not a ReactApplication or no React
     * context is current, the event is dropped without any error.
     */
    private fun emitEvent(event: Event, eventPayload: WritableMap?) {
        (context.applicationContext as? ReactApplication)
            ?.reactNativeHost
            ?.reactInstanceManager
            ?.currentReactContext
            ?.getJSModule(RCTEventEmitter::class.java)
            ?.receiveEvent(viewId, event.eventName, eventPayload)
    }

    /**
     * eventName is the string the JavaScript side receives, and it does not always follow the enum
     * name. For example, SEEK_ENDED is sent as onSeekEndedEvent and ERROR as onVideoError.
     */
    private enum class Event(val eventName: String) {
        VIDEO_LOAD("onVideoLoad"),
        VIDEO_START("onVideoStart"),
        VIDEO_ENDED("onVideoEnded"),
        VIDEO_PAUSED("onVideoPaused"),
        VIDEO_TOUCHED("onVideoTouched"),
        VIDEO_ABOUT_TO_END("onVideoAboutToEnd"),
        VIDEO_PROGRESS("onVideoProgress"),
        AD_BREAK_STARTED("onAdBreakStarted"),
        AD_BREAK_ENDED("onAdBreakEnded"),
        AD_STARTED("onAdStarted"),
        AD_ENDED("onAdEnded"),
        AD_PAUSE("onAdPause"),
        AD_RESUME("onAdResume"),
        AD_CLICKED("onAdClicked"),
        CAST_SWITCH("onCastSwitch"),
        SEEK("onSeekEvent"),
        SEEK_ENDED("onSeekEndedEvent"),
        SEEK_TO_LIVE("onSeekToLive"),
        AUDIO_TRACK_CHANGED("onAudioTrackChanged"),
        SUBTITLE_TRACK_CHANGED("onSubtitleTrackChanged"),
        PREFERRED_SMART_SUBTITLES_CHANGED("onPreferredSmartSubtitlesChanged"),
        BANDWIDTH_POLICY_MODE_CHANGED("onBandwidthPolicyModeChanged"),
        METADATA_CHANGED("onMetadataChanged"),
        PIP_CHANGED("onPipChanged"),
        SHARE_BUTTON("onShareButton"),
        BACK_BUTTON("onBackButton"),
        SETTING_BUTTON("onSettingButton"),
        CAST_BUTTON("onCastButton"),
        PLAYBACK_RATE_CHANGED("onPlaybackRateChanged"),
        SKIP_MARKER_BUTTON("onSkipMarkerButton"),
        FULL_SCREEN_BUTTON("onFullScreenButton"),
        PLAYLIST("onPlaylistEvent"),
        BEACON_ERROR("onBeaconError"),
        ERROR("onVideoError");
    }

    companion object {
        /**
         * Holds the eventName of all 34 Event entries, in declaration order.
         */
        val events = Event.values().map { it.eventName }.toTypedArray()
    }
}
