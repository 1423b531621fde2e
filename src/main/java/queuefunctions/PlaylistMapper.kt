/*
 * An Rx function that turns a fetched adjacent-playlist page into a queue. It hands the mapping to
 * the queue service, together with the content that was current when the mapper was built.
 */
package queuefunctions

import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.sdk.playback.internal.HttpResponse
import com.alletec.doris.sourceresolver.data.ContentData
import com.galrefen.sdk.android.queue.QueueServiceImpl
import io.reactivex.rxjava3.functions.Function

/**
 * Maps an adjacent-playlist page to the queue around the current content.
 */
internal class PlaylistMapper(
    private val queueService: QueueServiceImpl,
    private val currentContentData: ContentData,
) : Function<HttpResponse.AdjacencyPlaylist, Queue<QueueItem>> {

    override fun apply(playlist: HttpResponse.AdjacencyPlaylist): Queue<QueueItem> =
        queueService.mapPlaylistToQueue(playlist, currentContentData)
}
