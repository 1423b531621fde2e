package com.telrorix.galrefen.rn.android

import java.util.concurrent.CopyOnWriteArrayList

/**
 * One per process ([getInstance]): the launcher activity reports the app entering the background and the
 * foreground here, and every registered listener hears it. A listener registered twice hears each once.
 */
class RNAppStatusObserver private constructor() {
    private val listeners = CopyOnWriteArrayList<RNAppStatusListener>()

    fun register(listener: RNAppStatusListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: RNAppStatusListener) {
        listeners.remove(listener)
    }

    fun notifyAppEnterBackground() {
        listeners.forEach { it.onAppEnterBackground() }
    }

    fun notifyAppEnterForeground() {
        listeners.forEach { it.onAppEnterForeground() }
    }

    companion object {
        private val instance = RNAppStatusObserver()

        @JvmStatic
        fun getInstance(): RNAppStatusObserver = instance
    }
}
