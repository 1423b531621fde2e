package com.galrefen.sdk.android.ui

import android.view.ViewGroup

/** What a PlayerManager's UI offers its caller: the UI config and the view to place on screen. */
interface UiManager {
    val uiManagerConfig: UiManagerConfig

    fun getPlayerView(): ViewGroup?
}
