/*
 * Holds the VR view's plugin instances in one data class and relays the player view's window
 * attach and detach callbacks to them. Only the back-press plugin is attached when the view is
 * attached. Detaching stops the timer manager first and then detaches the back-press plugin.
 */
package com.alletec.doris.ui.view.plugin

import com.alletec.doris.ui.view.plugin.appearance.VrViewAppearanceManager
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.plugin.viewstate.VrViewStateManager
import com.alletec.doris.ui.view.plugin.vr.ViewBackPressPlugin
import com.alletec.doris.ui.view.plugin.vr.ViewPointerEventManager

/**
 * Plugins dedicated for the VR view.
 */
internal data class VrViewPlugins(
    var viewAppearanceManager: VrViewAppearanceManager,
    var viewStateManager: VrViewStateManager,
    var viewTimerManager: ViewTimerManager,
    var viewConfigChangePlugin: ViewConfigChangePlugin,
    var viewNerdStatsManager: ViewNerdStatsManager,
    var viewPointerEventManager: ViewPointerEventManager,
    var viewBackPressPlugin: ViewBackPressPlugin,
) : BaseViewPlugins {

    /**
     * Attach touches only the back-press plugin; the timer manager is not started here.
     */
    override fun onPlayerViewAttachedToWindow() {
        viewBackPressPlugin.attach()
    }

    /**
     * Detach mirrors attach for the back-press plugin and also stops the timer manager.
     */
    override fun onPlayerViewDetachedFromWindow() {
        viewTimerManager.stop()
        viewBackPressPlugin.detach()
    }
}
