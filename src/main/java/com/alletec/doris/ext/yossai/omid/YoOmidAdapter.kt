package com.alletec.doris.ext.yossai.omid

import android.content.Context
import android.view.SurfaceView
import android.view.View
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.State
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.velnodex.admanagement.PlaybackEventHandler
import com.velnodex.admanagement.Session
import com.velnodex.openmeasurement.OMIDAdapter
import com.velnodex.openmeasurement.OMIDAdapterTypes
import com.velnodex.openmeasurement.OMIDFriendlyObstruction
import com.velnodex.openmeasurement.OMIDProperties

/**
 * Open measurement of the velnodex session's adverts over the player's surface: the session's
 * analytics go to the velnodex OM adapter, and this class reports what the session does not know:
 * buffering, volume, and the player's state (full screen, picture-in-picture).
 */
class YoOmidAdapter(context: Context, private val exoPlayer: ExoPlayer, surfaceView: SurfaceView) {

    /** Null when OM could not start (its script or partner failed to load); then nothing is measured. */
    private val omidAdapter: OMIDAdapter? = OMIDAdapter.create(
        context,
        surfaceView,
        OMIDProperties(exoPlayer.volume),
    ) { message -> LogInstrumentation.e(TAG, "OM session error: $message") }

    private var isFullScreen = false
    private var inPictureInPicture = false
    private var stalled = false

    private val volumeListener = object : Player.Listener {
        override fun onVolumeChanged(volume: Float) {
            omidAdapter?.onPlayerVolumeChange(volume)
        }
    }

    private val playerState: OMIDAdapterTypes.OMIDPlayerState
        get() = when {
            inPictureInPicture -> OMIDAdapterTypes.OMIDPlayerState.MINIMIZED
            isFullScreen -> OMIDAdapterTypes.OMIDPlayerState.FULLSCREEN
            else -> OMIDAdapterTypes.OMIDPlayerState.NORMAL
        }

    fun onPictureInPictureModeChanged(inPictureInPicture: Boolean) {
        this.inPictureInPicture = inPictureInPicture
        omidAdapter?.onPlayerStateChange(playerState)
    }

    fun onFullScreenChanged(isFullScreen: Boolean) {
        this.isFullScreen = isFullScreen
        omidAdapter?.onPlayerStateChange(playerState)
    }

    /** Buffering inside an advert is a stall; playing again ends it. */
    fun onPlayerEvent(event: DorisPlayerEvent) {
        val adapter = omidAdapter ?: return
        if (event !is DorisPlayerEvent.StateChanged) return
        when (event.state) {
            State.BUFFERING -> if (!stalled) {
                stalled = true
                adapter.onPlayerEvent(PlaybackEventHandler.PlayerEvent.STALL)
            }
            State.PLAYING, State.STARTED_PLAYING, State.PAUSED -> if (stalled) {
                stalled = false
                adapter.onPlayerEvent(PlaybackEventHandler.PlayerEvent.CONTINUE)
            }
            else -> Unit
        }
    }

    /** An advert's OM session starts in the normal state; the player's own state is reported to it. */
    fun onAdEvent(event: DorisAdEvent) {
        if (event is DorisAdEvent.AdStarted && playerState != OMIDAdapterTypes.OMIDPlayerState.NORMAL) {
            omidAdapter?.onPlayerStateChange(playerState)
        }
    }

    /** A view over the ad (a control of the ad overlay); purpose says what it is. Missing views are skipped. */
    fun addFriendlyObstruction(view: View?, purpose: String) {
        if (view == null) return
        omidAdapter?.addFriendlyObstruction(
            OMIDFriendlyObstruction(view, OMIDAdapterTypes.OMIDFriendlyObstructionPurpose.VIDEO_CONTROLS, purpose),
        )
    }

    fun register(session: Session) {
        val adapter = omidAdapter ?: return
        session.addAnalyticObserver(adapter)
        exoPlayer.addListener(volumeListener)
    }

    fun unregister(session: Session?) {
        exoPlayer.removeListener(volumeListener)
        val adapter = omidAdapter ?: return
        session?.removeAnalyticObserver(adapter)
        adapter.removeAllFriendlyObstructions()
        adapter.shutdown()
    }

    private companion object {
        const val TAG = "YoOmidAdapter"
    }
}
