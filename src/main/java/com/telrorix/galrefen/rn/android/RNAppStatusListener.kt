package com.telrorix.galrefen.rn.android

/**
 * Told by [RNAppStatusObserver] when the app goes to the background and comes back.
 */
interface RNAppStatusListener {
    fun onAppEnterBackground()

    fun onAppEnterForeground()
}
