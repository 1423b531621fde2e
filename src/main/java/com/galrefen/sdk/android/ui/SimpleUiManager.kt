package com.galrefen.sdk.android.ui

import android.view.ViewGroup
import com.alletec.doris.ui.view.host.PlayerSurfaceHost
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The UI manager of custom-UI mode: the app draws its own controls, the SDK only hosts the video
 * surface. The config works on a view model of its own that no SDK view reads.
 */
class SimpleUiManager(private val surfaceHost: PlayerSurfaceHost) : UiManager {

    private val viewModel = DorisViewModel()

    override val uiManagerConfig: UiManagerConfig = UiManagerConfig(UiManagerConfigToggles(viewModel), viewModel)

    /** The layout the host sits in (the one to put on screen), else the host itself. */
    override fun getPlayerView(): ViewGroup? = surfaceHost.parent as? ViewGroup ?: surfaceHost
}
