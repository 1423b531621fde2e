package com.alletec.doris.audio

import android.content.Context
import android.os.Bundle
import android.view.SurfaceView
import com.alletec.doris.ExoDoris
import com.alletec.doris.ExoDorisBuilder
import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.entity.Source
import com.alletec.doris.service.ServiceContainer
import com.alletec.doris.sourceresolver.data.ContentMetadata

/**
 * Plays audio-only content: an ExoDoris with no video surface. The content's metadata (given as
 * the bundle of load) is kept for what shows the playing item.
 */
class DorisAudioPlayer private constructor(private val player: ExoDoris) : SimpleDorisPlayer by player {

    constructor(context: Context, serviceContainer: ServiceContainer, userAgent: String?) : this(
        ExoDorisBuilder(context)
            .setUserAgent(userAgent)
            .setServiceContainer(serviceContainer)
            .build()
    )

    /** The metadata of the item loaded last, or null. */
    var metadata: ContentMetadata? = null
        private set

    override fun load(source: Source, bundle: Bundle) {
        metadata = ContentMetadata.fromBundle(bundle)
        player.load(source)
    }

    override fun getSurfaceView(): SurfaceView? = null
}
