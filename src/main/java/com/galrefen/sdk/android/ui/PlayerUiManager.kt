/*
 * Wraps the UI supplied by a DorisUiProvider and exposes its view and glue. It also exposes a
 * UiManagerConfig built over the UI's view model, and it forwards player binding and lifecycle
 * calls to the UI.
 */
package com.galrefen.sdk.android.ui

import android.view.ViewGroup
import com.alletec.doris.SimpleDorisPlayer
import com.alletec.doris.sourceresolver.data.ContentMetadata
import com.alletec.doris.ui.DorisGlue
import com.alletec.doris.ui.DorisUi
import com.alletec.doris.ui.DorisUiProvider
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

class PlayerUiManager constructor(uiProvider: DorisUiProvider) : UiManager {
    private val ui: DorisUi = uiProvider.ui
    val view: DorisCoordinatorLayout = uiProvider.ui.view
    val glue: DorisGlue = uiProvider.ui.glue
    override val uiManagerConfig: UiManagerConfig

    /**
     * uiManagerConfig is created once here, and it and its toggles share the UI's own view model,
     * so changes made through the config act on this UI.
     */
    init {
        val viewModel: DorisViewModel = uiProvider.ui.viewController.viewModel
        val toggles = UiManagerConfigToggles(viewModel)
        uiManagerConfig = UiManagerConfig(toggles, viewModel)
    }

    /**
     * The UI and its glue each take their own setPlayer call, so both receive the same player
     * here.
     */
    internal fun bindPlayer(player: SimpleDorisPlayer) {
        ui.setPlayer(player)
        ui.glue.setPlayer(player)
    }

    override fun getPlayerView(): ViewGroup? = view

    /** What the cast receiver reports it plays is shown like a locally loaded item's metadata. */
    internal fun updateCastMetadata(contentMetadata: ContentMetadata) {
        uiManagerConfig.updateContentMetadata(contentMetadata)
    }

    /**
     * These lifecycle methods pass straight to the wrapped UI, so the owner has to call onStart,
     * onStop and onDestroy in step with its own lifecycle.
     */
    internal fun onDestroy() {
        ui.onDestroy()
    }

    internal fun onStart() {
        ui.onStart()
    }

    internal fun onStop() {
        ui.onStop()
    }
}
