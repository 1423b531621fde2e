package com.galrefen.sdk.android.lifecycle

/** What the player's UI does when its lifecycle owner starts, stops and is destroyed. */
interface UiLifecycleManager {
    fun onStart()
    fun onStop()
    fun onDestroy()
}
