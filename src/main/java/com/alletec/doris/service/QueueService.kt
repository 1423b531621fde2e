package com.alletec.doris.service

import com.alletec.doris.DorisPlayerOutput
import com.alletec.doris.entity.Queue
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.data.ContentData

/** The play queue around the current item: what plays next and before. */
interface QueueService {
    var isAutoPlayEnabled: Boolean
    var queue: Queue<QueueItem>
    val currentItem: QueueItem?
    val nextResolvableSource: ResolvableSource?
    val previousResolvableSource: ResolvableSource?

    fun clearQueue()
    fun getResolvableSourceForId(id: String): ResolvableSource?
    fun hasNext(): Boolean
    fun hasPrev(): Boolean
    fun release()
    fun setDorisPlayerOutput(playerOutput: DorisPlayerOutput?)

    /** Called when an item was loaded locally, to fetch the queue around it. */
    fun updateQueue(resolvableSource: ResolvableSource, currentContentData: ContentData)
}
