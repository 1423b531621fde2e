// Stand-in for the pritenix SDK's DzAdapter: a collection context over one ExoPlayer. It logs the
// player's state changes and errors through the SDK logger, and while an ad session is attached
// (see mediatailor/MediaTailor.kt) reports the player's position to it every 250 ms.
package io.pritenix.sdk

import android.os.Handler
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import io.pritenix.sdk.logs.AndroidLogger

class DzAdapter internal constructor(val player: ExoPlayer, val baseContext: BaseContext) {
    private val handler = Handler(Looper.getMainLooper())
    private var positionListener: ((Double) -> Unit)? = null
    private val poll = object : Runnable {
        override fun run() {
            positionListener?.invoke(player.currentPosition / 1000.0)
            handler.postDelayed(this, POLL_MS)
        }
    }
    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            AndroidLogger.d("context ${baseContext.id}: playback state $playbackState")
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            AndroidLogger.d("context ${baseContext.id}: playing $isPlaying")
        }

        override fun onPlayerError(error: PlaybackException) {
            AndroidLogger.e("context ${baseContext.id}: error ${error.errorCodeName}")
        }
    }

    init {
        player.addListener(listener)
    }

    internal fun setPositionListener(listener: ((Double) -> Unit)?) {
        positionListener = listener
        handler.removeCallbacks(poll)
        if (listener != null) handler.post(poll)
    }

    internal fun release() {
        setPositionListener(null)
        player.removeListener(listener)
    }

    private companion object {
        const val POLL_MS = 250L
    }
}
