/*
 * Keeps an ordered queue of playable items around the current content and hands out sources for
 * neighbouring items. updateQueue either finds the current source in the loaded items and emits
 * PlaylistChanged, or, near an end that has more pages, fetches an adjacent playlist through
 * PlaybackService. That result is mapped with PlaylistMapper and delivered to QueueObserver. Next
 * and previous sources and getResolvableSourceForId copy currentSource, changing only the id and
 * start position, so they return null until updateQueue has stored a source. Fetch subscriptions
 * are collected in a CompositeDisposable that release disposes.
 */
package com.galrefen.sdk.android.queue

import queuefunctions.PlaylistMapper
import queuefunctions.QueueErrorConsumer
import queuefunctions.QueueObserver
import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.sdk.playback.ApiConfig
import com.alletec.doris.sdk.playback.AuthManager
import com.alletec.doris.sdk.playback.PlaybackService
import com.alletec.doris.sdk.playback.PlaybackServiceImpl
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.service.QueueService
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.ResolvableSource.Builder
import com.alletec.doris.sourceresolver.WatchContext
import com.alletec.doris.sourceresolver.data.ContentData
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

internal class QueueServiceImpl(
    authManager: AuthManager,
    apiConfig: ApiConfig,
    autoPlayEnabled: Boolean = true,
) : QueueService {

    override var isAutoPlayEnabled: Boolean = autoPlayEnabled

    private val playbackService: PlaybackService = PlaybackServiceImpl.getInstance(apiConfig, authManager)
    /**
     * Holds fetch subscriptions; once release disposes it, RxJava disposes anything added later
     * immediately.
     */
    private val disposables = CompositeDisposable()
    override var queue: Queue<QueueItem> = Queue.EMPTY

    internal var playerOutput: DorisPlayerOutput? = null

    /**
     * Template for every derived source, set only by updateQueue when a watch context with a
     * usable id is present.
     */
    private var currentSource: ResolvableSource? = null

    override val currentItem: QueueItem?
        get() {
            // The bounds check covers a headIndex of -1, which updateQueue stores when the source
            // id is not among the items.
            val addedPages = queue.items.size
            return if (queue.headIndex in 0 until addedPages) queue.items[queue.headIndex] else null
        }

    override val nextResolvableSource: ResolvableSource?
        get() {
            // Copies the current source with the next item's id and a start of 0; hasNext
            // guarantees that headIndex + 1 is within items.
            return currentSource?.run { if (hasNext()) Builder(this).setId(queue.items[queue.headIndex + 1].id).setStartFrom(0).build() else null }
        }

    override val previousResolvableSource: ResolvableSource?
        get() {
            return currentSource?.run { if (hasPrev()) Builder(this).setId(queue.items[queue.headIndex - 1].id).setStartFrom(0).build() else null }
        }

    override fun clearQueue() {
        queue = Queue.EMPTY
    }

    override fun getResolvableSourceForId(id: String): ResolvableSource? {
        val item = queue.items.firstOrNull { it.id == id }
        // Returns null when the id is not queued or no source has been set; with duplicate ids the
        // first match wins.
        return item?.run { currentSource?.run { Builder(this).setId(item.id).setStartFrom(0).build() } }
    }

    override fun hasNext(): Boolean {
        val head = queue.headIndex
        val tail = queue.items.size
        // For example, 3 items with head 2 give false, and head 1 gives true.
        return head < tail - 1
    }

    override fun hasPrev(): Boolean {
        return queue.headIndex > 0
    }

    override fun release() {
        disposables.dispose()
    }

    override fun setDorisPlayerOutput(playerOutput: DorisPlayerOutput?) {
        this.playerOutput = playerOutput
    }

    override fun updateQueue(resolvableSource: ResolvableSource, currentContentData: ContentData) {
        val watchContext = resolvableSource.watchContext
        // Without a watch context, or with an empty context id, the existing queue is re-emitted
        // unchanged and currentSource is left as it was.
        if (watchContext == null || watchContext.id?.isEmpty() == true) {
            playerOutput?.onPlayerEvent(DorisPlayerEvent.PlaylistChanged(queue))
            return
        }
        currentSource = resolvableSource
        val currentQueue = queue
        // Position of the new source in the loaded items, or -1 when it is absent, which passes
        // the index <= 2 test. With 11 items, index 8 meets size - 3 = 8 and fetches if
        // hasNextPage is set.
        val index = currentQueue.items.indexOfFirst { it.id == currentSource?.id }
        // Near either end of the loaded items, fetch the adjacent playlist page.
        if (index <= 2 && currentQueue.hasPrevPage || index >= currentQueue.items.size - 3 && currentQueue.hasNextPage) {
            // Requests 5 items on each side, matching the page size that mapPlaylistToQueue uses
            // for its page flags; the owner id is sent only for watchlist contexts, otherwise an
            // empty string.
            disposables.add(
                playbackService.fetchPlaylistAdjacentTo(
                    resolvableSource.id,
                    watchContext.type?.rawValue?.lowercase(),
                    watchContext.id,
                    if (watchContext is WatchContext.WatchlistContext) watchContext.ownerExternalId else "",
                    5
                )
                    .map(PlaylistMapper(this, currentContentData))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(QueueObserver(this), QueueErrorConsumer)
            )
        } else {

            // Stays -1 when the source id is not found, which makes currentItem null and hasPrev
            // false.
            var headIndex = -1

            var count = 0
            for (item in currentQueue.items) {
                if (resolvableSource.id == item.id) {
                    headIndex = count
                    break
                }
                count++
            }

            // Writes into the same Queue object held by queue, then re-emits it.
            currentQueue.headIndex = headIndex
            playerOutput?.onPlayerEvent(
                DorisPlayerEvent.PlaylistChanged(
                    currentQueue
                )
            )
        }
    }

    /**
     * A null playlist yields Queue.EMPTY. Items are ordered preceding, current, following, and
     * unavailable VODs are dropped both from the list and from the page counts.
     */
    internal fun mapPlaylistToQueue(playlist: HttpResponse.AdjacencyPlaylist?, currentContentData: ContentData): Queue<QueueItem> {
        if (playlist == null) {
            return Queue.EMPTY
        }
        val items = ArrayList<QueueItem>()
        playlist.precedingVods?.let { vods ->
            items.addAll(vods.filter { it.isAvailable }.map {
                QueueItem(it.id.toString(), it.thumbnailUrl ?: "", it.streamType ?: "VOD", it.title ?: "", it.duration)
            })
        }
        val metadata = currentContentData.metadata
        // The current item is built from metadata; missing strings become empty and the duration
        // goes from ms to whole seconds, so 125500 becomes 125.
        items.add(
            QueueItem(
                metadata.id.orEmpty(),
                metadata.thumbnailUrl.orEmpty(),
                if (metadata.isLive) "LIVE" else "VOD",
                metadata.title.orEmpty(),
                metadata.durationMs / 1000
            )
        )
        // The current item's index becomes the head, so 3 available preceding items put it at 3.
        val headIndex = items.size - 1
        playlist.followingVods?.let { vods ->
            items.addAll(vods.filter { it.isAvailable }.map {
                QueueItem(it.id.toString(), it.thumbnailUrl ?: "", it.streamType ?: "VOD", it.title ?: "", it.duration)
            })
        }
        // A full page of 5 available items on a side means more may follow there.
        val hasPrevPage = (playlist.precedingVods?.count { it.isAvailable } ?: 0) >= 5
        val hasNextPage = (playlist.followingVods?.count { it.isAvailable } ?: 0) >= 5
        return Queue(items, headIndex, hasNextPage, hasPrevPage)
    }

    companion object {
        val TAG: String = QueueServiceImpl::class.java.simpleName
    }
}
