package com.galrefen.sdk.android.lifecycle

import com.galrefen.sdk.android.ui.PlayerUiManager

/** Default-UI mode: the SDK's UI follows the lifecycle (and with it the player it drives). */
class DefaultUiLifecycleManager(private val playerUiManager: PlayerUiManager) : UiLifecycleManager {

    override fun onStart() = playerUiManager.onStart()

    override fun onStop() = playerUiManager.onStop()

    override fun onDestroy() = playerUiManager.onDestroy()
}
