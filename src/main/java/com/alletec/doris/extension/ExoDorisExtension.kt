package com.alletec.doris.extension

import android.content.res.Configuration
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.ExoDoris
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.Source
import com.alletec.doris.service.ServiceContainer

/**
 * A hook into ExoDoris for one source (ad integrations). Every member has a default that leaves
 * ExoDoris's own behaviour in place: an on* hook returns true only when it handled the call.
 */
interface ExoDorisExtension {

    /** Creates the extension a source needs. */
    fun interface Provider {
        fun createExtension(dorisPlayer: ExoDoris, serviceContainer: ServiceContainer, source: Source): ExoDorisExtension
    }

    val adType: AdType? get() = null

    /** Takes the player's output; returns the output ExoDoris should report to (it may wrap it). */
    fun setOutput(output: DorisPlayerOutput?): DorisPlayerOutput? = output

    fun prepare(source: Source, playWhenReady: Boolean) {}
    fun onPlay(): Boolean = false
    fun onPause(): Boolean = false
    fun onSeekTo(positionMs: Long): Boolean = false
    fun isPlayingAd(): Boolean = false
    fun skipAd() {}
    fun getSecondaryAdPlayer(): ExoPlayer? = null

    /** C.TIME_UNSET leaves these to ExoDoris. */
    fun getContentPositionInTimeline(): Long = C.TIME_UNSET
    fun getDurationInTimeline(withAds: Boolean): Long = C.TIME_UNSET
    fun scaleResumePositionToTimelineMs(resumePositionMs: Long): Long = C.TIME_UNSET

    fun onFirstTimeline() {}
    fun onTimelineChanged(timeline: Timeline) {}
    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {}
    fun onConfigurationChanged(newConfig: Configuration) {}
    fun onStop() {}
    fun onRelease() {}
}
