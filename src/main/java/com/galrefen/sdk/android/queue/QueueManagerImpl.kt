package com.galrefen.sdk.android.queue

import com.alletec.doris.SimpleDorisPlayer

/** Moves through the play queue around the current item. */
class QueueManagerImpl(private val player: SimpleDorisPlayer) {

    fun hasNext(): Boolean = player.hasNext()

    fun hasPrevious(): Boolean = player.hasPrevious()

    fun playNext() = player.playNext()

    fun playPrevious() = player.playPrevious()

    fun playFromQueue(contentId: String) = player.playFromQueue(contentId)
}
