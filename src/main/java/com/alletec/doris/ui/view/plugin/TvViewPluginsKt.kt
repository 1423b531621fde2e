/*
 * Builds the TV plugin set through a factory function that shares the class's name, so callers
 * create it with constructor-like syntax. Every plugin is bound to one player view or one view
 * model. The state manager is the hub: five plugins register as its state listeners, so its state
 * changes reach appearance, timer, focus, key and accessibility handling. The nerd-stats and
 * config-change plugins are created on their own and are not registered.
 */
@file:JvmName("TvViewPluginsKt")

package com.alletec.doris.ui.view.plugin

import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.plugin.appearance.TvViewAppearanceManager
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityTvManager
import com.alletec.doris.ui.view.plugin.tv.ViewFocusEventManager
import com.alletec.doris.ui.view.plugin.tv.ViewKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.viewstate.TvViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

internal fun TvViewPlugins(
    playerView: TvPlayerView,
    viewModel: DorisViewModel
): TvViewPlugins {

    val appearanceManager = TvViewAppearanceManager(
        playerView.components,
        viewModel
    )

    val viewStateManager = TvViewStateManager(viewModel)
    val viewTimerManager = ViewTimerManager()
    val viewNerdStatsManager = ViewNerdStatsManager(1000L)
    val viewConfigChangePlugin = ViewConfigChangePlugin()
    val viewKeyEventDispatcher = ViewKeyEventDispatcher(playerView, viewModel)
    val viewFocusEventManager = ViewFocusEventManager(playerView, viewModel)

    // Built after the timer manager and key dispatcher because it takes both as arguments, so it
    // shares the same instances the bundle holds.
    val accessibilityTvManager = ViewAccessibilityTvManager(
        playerView,
        viewModel,
        viewTimerManager,
        viewKeyEventDispatcher
    )

    // Registration happens before the bundle is returned, so the listeners are in place by the
    // time any caller gets the plugins.
    viewStateManager.apply {
        addStateListener(appearanceManager)
        addStateListener(viewTimerManager)
        addStateListener(viewFocusEventManager)
        addStateListener(viewKeyEventDispatcher)
        addStateListener(accessibilityTvManager)
    }

    return TvViewPlugins(
        appearanceManager,
        viewStateManager,
        viewTimerManager,
        viewNerdStatsManager,
        viewConfigChangePlugin,
        viewKeyEventDispatcher,
        viewFocusEventManager,
        accessibilityTvManager
    )
}
