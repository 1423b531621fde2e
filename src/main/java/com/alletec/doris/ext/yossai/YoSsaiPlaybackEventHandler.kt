package com.alletec.doris.ext.yossai

import com.velnodex.admanagement.PlaybackEventHandler
import com.velnodex.admanagement.Session

/**
 * Tells the velnodex session what the player does: its playhead and its events (start, pause,
 * seek, skip...). A session of playback mode NONE follows no playback, so nothing is passed on.
 */
class YoSsaiPlaybackEventHandler(
    private val session: Session,
    private val playbackMode: Session.PlaybackMode,
) : PlaybackEventHandler {

    /** A seek the viewer asked for, to positionMs on the session timeline. */
    fun onSeekTo(positionMs: Long) = onPlayerEvent(PlaybackEventHandler.PlayerEvent.SEEK, positionMs)

    override fun onPlayerEvent(event: PlaybackEventHandler.PlayerEvent, playhead: Long) {
        if (playbackMode != Session.PlaybackMode.NONE) session.onPlayerEvent(event, playhead)
    }

    override fun onPlayheadUpdate(playhead: Long) {
        if (playbackMode != Session.PlaybackMode.NONE) session.onPlayheadUpdate(playhead)
    }
}
