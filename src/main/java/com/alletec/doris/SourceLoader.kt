package com.alletec.doris

import com.alletec.doris.sourceresolver.ResolvableSource
import com.alletec.doris.sourceresolver.SourceResolver

/** Resolves a source and loads it on the player the playback mode picks. */
interface SourceLoader {
    fun load(
        playbackMode: DorisMultiPlayer.PlaybackMode,
        resolvableSource: ResolvableSource,
        autoPlay: Boolean,
        listener: SourceResolver.Result?,
        onLoaded: (Boolean) -> Unit
    )

    fun cancel()
}
