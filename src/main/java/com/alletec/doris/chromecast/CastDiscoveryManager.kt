package com.alletec.doris.chromecast

import android.content.Context
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.alletec.doris.chromecast.util.CastUtil
import com.google.android.gms.cast.CastMediaControlIntent

/**
 * Keeps media-route discovery for cast receivers running while started, so the cast button knows
 * of devices before the user taps it. Without Play Services' cast there is nothing to discover.
 */
class CastDiscoveryManager(context: Context) {

    private val appContext = context.applicationContext
    private var router: MediaRouter? = null
    private val callback = object : MediaRouter.Callback() {}

    private val selector: MediaRouteSelector by lazy {
        val receiverId = CastUtil.obtainCastContext(appContext)?.castOptions?.receiverApplicationId
            ?: CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID
        MediaRouteSelector.Builder()
            .addControlCategory(CastMediaControlIntent.categoryForCast(receiverId))
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK)
            .build()
    }

    /** Starts (or keeps) active discovery; calling it again changes nothing. */
    fun startRouteListener() {
        if (router != null || CastUtil.obtainCastContext(appContext) == null) return
        router = MediaRouter.getInstance(appContext).also {
            it.addCallback(selector, callback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        }
    }

    fun stopRouteListener() {
        router?.removeCallback(callback)
        router = null
    }
}
