/*
 * Resolves a ResolvableSource through the SourceResolver and hands the result to one of three
 * players: local, audio or cast. load first cancels any outstanding work, then runs resolution and
 * LoadMapper on the IO scheduler and delivers results and errors on the main thread to
 * LoadConsumer and LoadErrorConsumer. handleResolvedContent either plays the content at once
 * through loadAndPlay, or, if it is scheduled for later, starts a timer that plays it or reruns
 * load when it fires. The resolution subscription and the timer subscription are the shared state
 * that cancel disposes.
 */
package com.alletec.doris

import android.content.Context
import com.alletec.doris.DorisMultiPlayer.PlaybackMode
import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.entity.SourceBuilder
import com.alletec.doris.service.QueueService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.utils.PermissionUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class DorisSourceLoader(
    private val context: Context,
    private val localPlayer: SimpleDorisPlayer,
    private val castPlayer: SimpleDorisPlayer,
    private val audioPlayer: SimpleDorisPlayer,
    internal val sourceResolver: SourceResolver,
    private val queueService: QueueService
) : SourceLoader {

    /**
     * Holds the resolution subscription. isLoading is true only while this subscription is live,
     * not while a scheduled timer is waiting.
     */
    private var sourceDisposable: Disposable? = null
    /**
     * Timer subscription for content scheduled in the future. It is kept apart from
     * sourceDisposable so that isLoading ignores it, but cancel disposes both.
     */
    private var delayedSourceDisposable: Disposable? = null
    val isLoading: Boolean
        get() = sourceDisposable != null && !sourceDisposable!!.isDisposed

    override fun load(
        playbackMode: PlaybackMode,
        resolvableSource: ResolvableSource,
        autoPlay: Boolean,
        listener: SourceResolver.Result?,
        onLoaded: (Boolean) -> Unit
    ) {
        // Disposes any earlier resolution and any pending scheduled timer before starting, so an
        // older request cannot deliver into the players afterwards. A timer that fires and calls
        // load passes through here again.
        cancel()

        // Resolution and the LoadMapper flatMap run on the IO scheduler. Their success and error
        // callbacks are observed on the main thread, where the players are driven.
        sourceDisposable = sourceResolver.resolveSource(resolvableSource)
            .subscribeOn(Schedulers.io())
            .flatMap(LoadMapper(playbackMode, this, resolvableSource))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LoadConsumer(
                    listener,
                    this,
                    playbackMode,
                    resolvableSource,
                    autoPlay,
                    onLoaded
                ),
                LoadErrorConsumer(listener)
            )
    }

    internal fun handleResolvedContent(
        playbackMode: PlaybackMode,
        resolvableSource: ResolvableSource,
        autoPlay: Boolean,
        contentData: ContentData,
        castCustomData: CastCustomData?,
        listener: SourceResolver.Result?,
        onLoaded: (Boolean) -> Unit
    ) {
        val source = contentData.source
        val metadata = contentData.metadata

        // Content counts as audio-only only when the metadata says so and the foreground service
        // permission is granted. Without the permission, audio-only content goes to the local
        // player instead.
        val isAudioOnly = metadata.isAudioOnly && PermissionUtils.hasForegroundServicePermission(context)

        val currentTime = System.currentTimeMillis()
        // scheduledAt is compared in epoch milliseconds. For example, a scheduledAt 10,000 ms
        // after now gives a waitTime of 10000 and the timer path.
        val isScheduledForFuture = metadata.scheduledAt > currentTime

        if (isScheduledForFuture) {
            val waitTime = metadata.scheduledAt - currentTime

            // If a source has already been resolved, the timer plays this same contentData when it
            // fires. Otherwise the timer reruns the whole load, so resolution is tried again at
            // the scheduled time. Both timers deliver on the main thread, like the immediate path.
            delayedSourceDisposable = if (source != null) {
                Observable.timer(waitTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        loadAndPlay(
                            playbackMode,
                            resolvableSource,
                            autoPlay,
                            contentData,
                            castCustomData,
                            isAudioOnly,
                            listener,
                            onLoaded
                        )
                    }
            } else {
                Observable.timer(waitTime, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        load(
                            playbackMode,
                            resolvableSource,
                            autoPlay,
                            listener,
                            onLoaded
                        )
                    }
            }

            // The scheduled path returns without calling onLoaded. onLoaded runs only once
            // loadAndPlay reaches a player.
            return
        }

        loadAndPlay(
            playbackMode,
            resolvableSource,
            autoPlay,
            contentData,
            castCustomData,
            isAudioOnly,
            listener,
            onLoaded
        )
    }

    private fun loadAndPlay(
        playbackMode: PlaybackMode,
        resolvableSource: ResolvableSource,
        autoPlay: Boolean,
        contentData: ContentData,
        castCustomData: CastCustomData?,
        isAudioOnly: Boolean,
        listener: SourceResolver.Result?,
        onLoaded: (Boolean) -> Unit
    ) {
        // A null source is reported to the listener as an IllegalStateException, and onLoaded is
        // not called. If the listener is null, nothing is reported.
        if (contentData.source == null) {
            listener?.onError(IllegalStateException("Source is null"))
            return
        }

        // Copies the source with play-when-ready taken from autoPlay.
        val source = SourceBuilder(contentData.source!!)
            .setShouldPlayWhenReady(autoPlay)
            .build()

        val metadata = contentData.metadata

        when (playbackMode) {
            PlaybackMode.local -> {
                if (isAudioOnly) {
                    LogInstrumentation.d(TAG, "Loading source on the audio player")
                    audioPlayer.load(source, ContentMetadata.toBundle(metadata))
                } else {
                    LogInstrumentation.d(TAG, "Loading source on the local player")
                    localPlayer.load(source)
                }

                // The queue is updated only in local mode, whether the audio player or the video
                // player took the source.
                queueService.updateQueue(resolvableSource, contentData)
            }

            PlaybackMode.cast -> {
                LogInstrumentation.d(TAG, "Loading source on the cast player")
                castPlayer.load(source, CastCustomData.toBundle(castCustomData))
            }
        }

        // isAudioOnly is computed without regard to the mode. In cast mode it can therefore be
        // true even though the cast player was used.
        onLoaded(isAudioOnly)
    }

    /**
     * Neither field is set back to null, so isLoading depends on isDisposed. Disposing a
     * subscription that is already disposed has no effect in RxJava.
     */
    override fun cancel() {
        sourceDisposable?.dispose()
        delayedSourceDisposable?.dispose()
    }

    companion object {
        val TAG = "DorisSourceLoader"
    }
}
