package com.alletec.doris.extension

import android.content.Context
import android.view.SurfaceView
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.ExoDoris
import com.alletec.doris.common.ad.sdk.AdvertSessionManager
import com.alletec.doris.entity.Source
import com.alletec.doris.internal.DorisAdHandler
import com.alletec.doris.internal.DorisSessionPolicy
import com.alletec.doris.service.ServiceContainer

/** An extension bound to one ExoDoris, with what it shares with the player. */
abstract class BaseExtension(
    val exoDoris: ExoDoris,
    val serviceContainer: ServiceContainer
) : ExoDorisExtension {
    val exoPlayer: ExoPlayer get() = exoDoris.exoPlayer
    val context: Context get() = exoDoris.context
    val surfaceView: SurfaceView? get() = exoDoris.surfaceView
    val userAgent: String get() = exoDoris.userAgent
    val adHandler: DorisAdHandler get() = exoDoris.adHandler
    val callback: Callback get() = exoDoris

    /**
     * Loads source into the player. ExoDoris leaves the loading to the extension, which may first
     * resolve what to play (an ad session's playback URL) and then call this.
     */
    override fun prepare(source: Source, playWhenReady: Boolean) {
        exoPlayer.setMediaItem(source.mediaItem)
        exoPlayer.prepare()
    }
    val timelineConverter: TimelineConverter get() = exoDoris

    /** What the player does for an extension. */
    interface Callback {
        /** The extension's ad session replaces the player's own for the rest of this playback. */
        fun onSessionPrepared(policy: DorisSessionPolicy, sessionManager: AdvertSessionManager)
    }

    /** Maps positions the seek bar shows onto the player's timeline (a limited seek range moves them). */
    interface TimelineConverter {
        fun scaleSeekbarToTimelineMs(positionMs: Long): Long
    }
}
