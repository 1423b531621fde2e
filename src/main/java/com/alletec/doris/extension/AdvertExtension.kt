/*
 * Base class for ad extensions of the ExoDoris player. Its final player callbacks (first timeline,
 * timeline change, skip, stop, release) and activity lifecycle callbacks forward to handle* hooks
 * for subclasses, while it keeps the adapter in step: playhead updates start after
 * handleFirstTimeline, and the adapter is reset after handleStop and handleRelease. Subclasses
 * send ad events through dispatchAdEvent, which tags each one with this extension's ad type before
 * passing it to the player.
 */
package com.alletec.doris.extension

import androidx.media3.common.AdViewProvider
import androidx.media3.common.Timeline
import com.alletec.doris.ExoDoris
import com.alletec.doris.common.ad.sdk.AdvertSessionManager
import com.alletec.doris.entity.AdType
import com.alletec.doris.entity.DorisAdEvent
import com.alletec.doris.extension.ad.BaseAdapter
import com.alletec.doris.service.ActivityLifecycleService
import com.alletec.doris.service.ServiceContainer

abstract class AdvertExtension(
    exoDoris: ExoDoris,
    serviceContainer: ServiceContainer,
    final override val adType: AdType,
    val adViewProvider: AdViewProvider
) : BaseExtension(exoDoris, serviceContainer), ActivityLifecycleService.EventListener {

    /**
     * createAdapter is called while this base constructor runs, before any subclass property
     * initializers, so implementations must not read subclass state.
     */
    val adapter = createAdapter()

    init {
        // Registration happens only when the container has a lifecycle service; onRelease removes
        // the listener again.
        serviceContainer.activityLifecycleService?.addEventListener(this)
    }

    val sessionManager: AdvertSessionManager
        get() = exoDoris.sessionManager

    abstract fun createAdapter() : BaseAdapter

    open fun dispatchAdEvent(event: DorisAdEvent) {
        // Overwrites whatever ad type the event already carried.
        event.adType = adType
        exoDoris.onAdEvent(event)
    }

    abstract fun handleFirstTimeline()
    abstract fun handleStop()
    abstract fun handleRelease()
    abstract fun handleAdSkip()
    open fun handleActivityStarted() {}
    open fun handleActivityStopped() {}
    open fun handleActivityResumed() {}
    open fun handleActivityPaused() {}

    final override fun onFirstTimeline() {
        handleFirstTimeline()
        adapter.startPlayheadUpdated()
    }

    final override fun onTimelineChanged(timeline: Timeline) {
        adapter.onTimelineChanged(timeline)
    }

    override fun onSeekTo(positionMs: Long): Boolean {
        // The seek result is simply whether an ad is playing at that moment.
        return isPlayingAd()
    }

    override fun isPlayingAd(): Boolean {
        return adHandler.isPlayingAd
    }

    final override fun skipAd() {
        handleAdSkip()
    }

    final override fun onStop() {
        handleStop()
        adapter.reset()
    }

    final override fun onRelease() {
        handleRelease()
        serviceContainer.activityLifecycleService?.removeEventListener(this)
        adapter.reset()
    }

    companion object {
        @JvmStatic
        fun isImaCsaiExtension(extension: ExoDorisExtension): Boolean {
            return extension.adType == AdType.IMA_CSAI
        }
    }

    final override fun onActivityStarted() {
        handleActivityStarted()
    }

    final override fun onActivityStopped() {
        handleActivityStopped()
    }

    final override fun onActivityResumed() {
        handleActivityResumed()
    }

    final override fun onActivityPaused() {
        handleActivityPaused()
    }
}
