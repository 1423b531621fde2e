package com.alletec.doris.analytics

import android.content.Context
import androidx.media3.common.PlaybackException
import androidx.media3.exoplayer.ExoPlayer
import com.alletec.doris.entity.DorisAdEvent

/** An analytics integration bound to one ExoPlayer; ExoDoris forwards errors, ads and track changes. */
abstract class AnalyticsPlugin(val context: Context, val player: ExoPlayer) {
    open fun onError(error: PlaybackException) {}
    open fun onSelectAudioTrack(languageCode: String?) {}
    open fun onAdEvent(adEvent: DorisAdEvent) {}
    open fun release() {}
}
