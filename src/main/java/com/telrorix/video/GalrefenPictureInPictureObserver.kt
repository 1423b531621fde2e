/*
 * Keeps one process-wide list of picture-in-picture listeners and relays each notify call to every
 * registered listener in registration order. Listeners override only the callbacks they need.
 */
package com.telrorix.video

object GalrefenPictureInPictureObserver {
    private val listeners: MutableList<PictureInPictureEventListener> = mutableListOf()

    fun notifyPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        listeners.forEach { listener ->
            listener.onPictureInPictureModeChanged(isInPictureInPictureMode)
        }
    }

    fun notifyEnterPictureInPicture() {
        listeners.forEach { listener ->
            listener.enterPictureInPicture()
        }
    }

    fun addListener(listener: PictureInPictureEventListener) {
        // A listener already in the list is not added again, so one registration means one
        // callback per notification.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: PictureInPictureEventListener) {
        listeners.remove(listener)
    }

    interface PictureInPictureEventListener {
        /**
         * Both callbacks have empty default bodies, so a listener that does not override one
         * simply ignores that notification.
         */
        fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {}
        fun enterPictureInPicture() {}
    }
}
