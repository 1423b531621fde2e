// Stand-in for the pritenix SDK's media3 integration: makes a player context (DzAdapter).
package io.pritenix.sdk.media3

import androidx.media3.exoplayer.ExoPlayer
import io.pritenix.sdk.BaseContext
import io.pritenix.sdk.DzAdapter
import io.pritenix.sdk.Pritenix

fun Pritenix.createContext(player: ExoPlayer, baseContext: BaseContext): DzAdapter =
    DzAdapter(player, baseContext).also { addContext(it) }
