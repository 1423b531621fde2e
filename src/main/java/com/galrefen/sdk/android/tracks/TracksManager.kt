package com.galrefen.sdk.android.tracks

import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.entity.Track

/** The audio and subtitle tracks of whatever the player plays, and choosing one. */
class TracksManager(private val player: SimpleDorisPlayer) {

    val tracks: List<Track>
        get() = player.tracks

    val selectedAudioTrack: Track?
        get() = player.selectedAudioTrack

    val selectedSubtitleTrack: Track?
        get() = player.selectedSubtitleTrack

    fun selectTrack(track: Track) = player.selectTrack(track)
}
