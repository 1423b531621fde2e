/*
 * Builds the plugin set of one VR player view, all sharing one DorisViewModel. Three of the
 * plugins (appearance, controls timer, back press) are subscribed to the new state manager, so
 * each state change it derives reaches them; the config change, nerd stats and pointer plugins are
 * built here but get no state subscription. The JvmName keeps the Java-side class name equal to
 * the file's name instead of adding a second Kt suffix.
 */
@file:JvmName("VrViewPluginsKt")

package com.alletec.doris.ui.view.plugin

import com.alletec.doris.ui.view.components.vr.VrPlayerView
import com.alletec.doris.ui.view.plugin.appearance.VrViewAppearanceManager
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.plugin.viewstate.VrViewStateManager
import com.alletec.doris.ui.view.plugin.vr.ViewBackPressPlugin
import com.alletec.doris.ui.view.plugin.vr.ViewPointerEventManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/** Builds and wires the plugins of one VR player view. */
internal fun VrViewPlugins(playerView: VrPlayerView, viewModel: DorisViewModel): VrViewPlugins {
    val appearanceManager = VrViewAppearanceManager(playerView.components, viewModel)
    val viewStateManager = VrViewStateManager(viewModel)
    val viewTimerManager = ViewTimerManager()
    val viewBackPressPlugin = ViewBackPressPlugin(playerView.context)

    // Registration order is notification order, since the manager walks its list in order: on each
    // change, appearance hears first, then the timer, then back press.
    viewStateManager.apply {
        addStateListener(appearanceManager)
        addStateListener(viewTimerManager)
        addStateListener(viewBackPressPlugin)
    }

    // The named arguments match no parameter of this function, so this call resolves to the
    // VrViewPlugins class's constructor, not to a recursive call.
    return VrViewPlugins(
        viewAppearanceManager = appearanceManager,
        viewStateManager = viewStateManager,
        viewTimerManager = viewTimerManager,
        viewConfigChangePlugin = ViewConfigChangePlugin(),
        viewNerdStatsManager = ViewNerdStatsManager(1000L),
        viewPointerEventManager = ViewPointerEventManager(),
        viewBackPressPlugin = viewBackPressPlugin,
    )
}
