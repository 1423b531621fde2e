package com.galrefen.sdk.android.ui

import com.alletec.doris.DorisMultiPlayer
import com.alletec.doris.service.PictureInPictureService

/**
 * Player switches the app may flip at any time: picture-in-picture, mute and the media-session
 * remote actions.
 */
class PlayerManagerConfigToggles(
    private val player: DorisMultiPlayer,
    private val pipService: PictureInPictureService,
) {
    var isPipEnabled: Boolean
        get() = pipService.isEnabled
        set(value) {
            pipService.isEnabled = value
        }

    /** Mutes the local player (the cast receiver keeps its own volume). */
    fun setMuted(muted: Boolean) {
        player.localPlayer.exoPlayer.volume = if (muted) 0f else 1f
    }

    /** Disabled remote actions take the media session down; enabling brings it back. */
    fun setRemoteActionsDisabled(disabled: Boolean) {
        if (disabled) player.deactivateMediaSession() else player.activateMediaSession()
    }
}
