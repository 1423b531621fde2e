package com.telrorix.galrefen.rn.android

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide: the launcher activity reports picture-in-picture changes and user-leave hints here, and every
 * registered listener hears them in the order it registered. A listener registered twice hears each once.
 */
object RNPictureInPictureObserver {
    private val listeners = CopyOnWriteArrayList<RNPictureInPictureListener>()

    fun register(listener: RNPictureInPictureListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: RNPictureInPictureListener) {
        listeners.remove(listener)
    }

    fun notifyPictureInPictureModeChanged(isPip: Boolean) {
        listeners.forEach { it.onPictureInPictureModeChanged(isPip) }
    }

    fun notifyUserLeaveHint() {
        listeners.forEach { it.onUserLeaveHint() }
    }
}
