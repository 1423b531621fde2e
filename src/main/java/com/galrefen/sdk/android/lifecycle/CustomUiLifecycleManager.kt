package com.galrefen.sdk.android.lifecycle

import com.alletec.doris.DorisMultiPlayer

/**
 * Custom-UI mode: no SDK UI to drive, so the player itself follows the lifecycle. Local playback
 * pauses when the owner stops and resumes on start only if it was playing then; playback on a
 * cast receiver goes on.
 */
class CustomUiLifecycleManager(private val player: DorisMultiPlayer) : UiLifecycleManager {

    private var resumeOnStart = false

    override fun onStart() {
        if (resumeOnStart) player.play()
        resumeOnStart = false
    }

    override fun onStop() {
        resumeOnStart = player.localPlayer.exoPlayer.playWhenReady
        if (resumeOnStart) player.pause()
    }

    override fun onDestroy() {
        resumeOnStart = false
    }
}
