/*
 * Wraps a DorisMultiPlayer and the managers built around it behind one facade for the app.
 * Playback calls go straight to the player and picture-in-picture calls go to the PiP service.
 * load resolves a ResolvableSource through the player and updates the UI config when resolution
 * succeeds or fails. The owner has to forward its lifecycle: onStart and onStop switch the VCID
 * plugin and the UI lifecycle manager, and onDestroy ends the UI lifecycle before releasing
 * everything.
 */
package com.galrefen.sdk.android

import com.alletec.doris.DorisMultiPlayer
import com.alletec.doris.ExoDoris
import com.alletec.doris.common.ad.pal.PalSdkService
import com.alletec.doris.service.ActivityLifecycleService
import com.alletec.doris.service.PictureInPictureService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.ads.AdBreaksManager
import com.galrefen.sdk.android.error.GalrefenSdkError
import com.galrefen.sdk.android.error.GalrefenSdkErrorHandler
import com.galrefen.sdk.android.lifecycle.UiLifecycleManager
import com.galrefen.sdk.android.queue.QueueManagerImpl
import com.galrefen.sdk.android.tracks.TracksManager
import com.galrefen.sdk.android.ui.PlayerManagerConfig
import com.galrefen.sdk.android.ui.UiManager
import com.galrefen.sdk.android.vcid.VcidPlugin

/**
 * What GalrefenSdk.createPlayerManager hands the app: one player (local, audio-only or cast) with
 * its UI, loaded with ResolvableSources and driven by the owner's lifecycle.
 */
class PlayerManager(
    private val player: DorisMultiPlayer,
    val tracksManager: TracksManager,
    val adBreaksManager: AdBreaksManager,
    val queueManager: QueueManagerImpl,
    private val uiManager: UiManager,
    private val uiLifecycleManager: UiLifecycleManager,
    private val config: PlayerManagerConfig,
    private val pipService: PictureInPictureService,
    private val palSdkService: PalSdkService?,
    private val activityLifecycleService: ActivityLifecycleService,
    private val vcidPlugin: VcidPlugin? = null,
) {

    /** Told when a source can't be resolved or loaded. */
    interface Listener {
        fun onError(error: GalrefenSdkError)
    }

    val localPlayer: ExoDoris
        get() = player.localPlayer

    val duration: Long
        get() = player.duration

    fun getUiManager(): UiManager = uiManager

    fun getPlayerManagerConfig(): PlayerManagerConfig = config

    /**
     * Overload that starts playback as soon as the source is ready (playWhenReady true).
     */
    fun load(source: ResolvableSource, listener: Listener) = load(source, true, listener)

    /**
     * Resolves and plays the source. The UI shows its metadata once resolved; now-playing changes
     * made meanwhile are published with it.
     */
    fun load(source: ResolvableSource, playWhenReady: Boolean, listener: Listener) {
        val uiConfig = uiManager.uiManagerConfig
        // Set before the player is asked to resolve the source. Both callbacks below reset it, so
        // a failed resolution does not leave the flag at true.
        uiConfig.isLoadingSource = true
        player.load(source, playWhenReady, object : SourceResolver.Result {
            override fun onResolved(contentData: ContentData) {
                uiConfig.isLoadingSource = false
                val metadata = contentData.metadata
                uiConfig.updateContentMetadata(metadata, contentData.source)
                // The countdown flag is true only for content scheduled in the future. With now at
                // 1_000_000 and scheduledAt at 1_060_000 it is true and that time is passed along;
                // a past or zero scheduledAt gives false.
                uiConfig.updateCountdown(metadata.scheduledAt > System.currentTimeMillis(), metadata.scheduledAt)
            }

            override fun onError(throwable: Throwable) {
                uiConfig.isLoadingSource = false
                // Resolution failures are mapped through GalrefenSdkErrorHandler.transform, so the
                // listener always receives a GalrefenSdkError; success is never reported to the
                // listener.
                listener.onError(GalrefenSdkErrorHandler.transform(throwable))
            }
        })
    }

    /**
     * Stops the player without releasing it; release does that.
     */
    fun unload() = player.stop()

    fun play() = player.play()

    fun pause() = player.pause()

    fun seekTo(positionMs: Long) = player.seekTo(positionMs)

    fun seekToDefaultPosition() = player.seekToDefaultPosition()

    fun enterPictureInPicture() = pipService.enterPictureInPicture()

    fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) =
        pipService.onPictureInPictureModeChanged(isInPictureInPictureMode)

    /**
     * Create, resume and pause do nothing here; only start, stop and destroy change any state.
     */
    fun onCreate() {}

    fun onStart() {
        vcidPlugin?.start()
        uiLifecycleManager.onStart()
    }

    fun onResume() {}

    fun onPause() {}

    fun onStop() {
        // The VCID plugin is optional; when none was given, these calls are skipped.
        vcidPlugin?.stop()
        uiLifecycleManager.onStop()
    }

    fun onDestroy() {
        // The UI lifecycle ends first, while the player is still unreleased; release then tears
        // down the plugin, PAL and player.
        uiLifecycleManager.onDestroy()
        release()
    }

    /** Releases the players, the PAL session and the watermark subscription; the manager is done. */
    fun release() {
        vcidPlugin?.release()
        palSdkService?.release()
        player.release()
    }
}
