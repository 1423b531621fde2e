package com.alletec.doris

import com.alletec.doris.chromecast.customdata.CastCustomData
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver
import com.alletec.doris.sourceresolver.data.ContentData
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function

/** A resolved item with the cast data it needs on a receiver (null when playing locally). */
internal class ResolvedContent(val contentData: ContentData, val castCustomData: CastCustomData?)

/** On cast, asks the resolver for the receiver's custom data; locally passes the content on. */
internal class LoadMapper(
    private val playbackMode: DorisMultiPlayer.PlaybackMode,
    private val loader: DorisSourceLoader,
    private val resolvableSource: ResolvableSource
) : Function<ContentData, ObservableSource<ResolvedContent>> {
    override fun apply(contentData: ContentData): ObservableSource<ResolvedContent> =
        if (playbackMode == DorisMultiPlayer.PlaybackMode.cast) {
            loader.sourceResolver.resolveCastCustomData(resolvableSource)
                .map { ResolvedContent(contentData, it) }
        } else {
            Observable.just(ResolvedContent(contentData, null))
        }
}

/** Tells the listener the item resolved, then hands it to the loader. */
internal class LoadConsumer(
    private val listener: SourceResolver.Result?,
    private val loader: DorisSourceLoader,
    private val playbackMode: DorisMultiPlayer.PlaybackMode,
    private val resolvableSource: ResolvableSource,
    private val autoPlay: Boolean,
    private val onLoaded: (Boolean) -> Unit
) : Consumer<ResolvedContent> {
    override fun accept(resolved: ResolvedContent) {
        listener?.onResolved(resolved.contentData)
        loader.handleResolvedContent(
            playbackMode, resolvableSource, autoPlay, resolved.contentData, resolved.castCustomData, listener, onLoaded
        )
    }
}

/** Passes a resolve failure to the listener. */
internal class LoadErrorConsumer(private val listener: SourceResolver.Result?) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        listener?.onError(throwable)
    }
}

/**
 * The listener the multi-player hands to the loader: passes results on, and on a failure stops
 * the players so nothing keeps playing the previous item.
 */
internal class LoadListenerWrapper(
    private val listener: SourceResolver.Result?,
    private val player: DorisMultiPlayer
) : SourceResolver.Result {
    override fun onResolved(contentData: ContentData) {
        listener?.onResolved(contentData)
    }

    override fun onError(throwable: Throwable) {
        player.stop()
        listener?.onError(throwable)
    }
}
