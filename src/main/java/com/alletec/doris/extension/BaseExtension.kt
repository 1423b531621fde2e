package com.alletec.doris.extension

import android.content.Context
import android.view.SurfaceView
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.ExoDoris
import com.alletec.doris.internal.DorisAdHandler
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
}
