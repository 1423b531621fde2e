package queuefunctions

import com.alletec.doris.entity.DorisPlayerEvent
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.galrefen.sdk.android.queue.QueueServiceImpl
import io.reactivex.rxjava3.functions.Consumer

/**
 * Takes the fetched queue as the service's queue and announces it to the player output.
 */
internal class QueueObserver(
    private val queueService: QueueServiceImpl,
) : Consumer<Queue<QueueItem>> {

    override fun accept(queue: Queue<QueueItem>) {
        queueService.queue = queue
        queueService.playerOutput?.onPlayerEvent(DorisPlayerEvent.PlaylistChanged(queue))
    }
}
