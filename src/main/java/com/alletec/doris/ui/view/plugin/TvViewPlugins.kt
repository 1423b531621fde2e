/*
 * Bundles the eight TV player view plugins into one data class with mutable fields and ties two of
 * them to the view's window lifecycle. Attaching to the window starts the accessibility manager.
 * Detaching stops the accessibility manager first and then the timer manager.
 */
package com.alletec.doris.ui.view.plugin

import com.alletec.doris.ui.view.plugin.appearance.TvViewAppearanceManager
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityTvManager
import com.alletec.doris.ui.view.plugin.tv.ViewFocusEventManager
import com.alletec.doris.ui.view.plugin.tv.ViewKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.viewstate.TvViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager

internal data class TvViewPlugins(
    var viewAppearanceManager: TvViewAppearanceManager,
    var viewStateManager: TvViewStateManager,
    var viewTimerManager: ViewTimerManager,
    var viewNerdStatsManager: ViewNerdStatsManager,
    var viewConfigChangePlugin: ViewConfigChangePlugin,
    var viewKeyEventDispatcher: ViewKeyEventDispatcher,
    var viewFocusEventManager: ViewFocusEventManager,
    var viewAccessibilityManager: ViewAccessibilityTvManager,
) : BaseViewPlugins {
    override fun onPlayerViewAttachedToWindow() {
        viewAccessibilityManager.start()
    }

    /**
     * The nerd-stats, focus, key, config-change, appearance and state plugins get no call from
     * this class on detach.
     */
    override fun onPlayerViewDetachedFromWindow() {
        viewAccessibilityManager.stop()
        viewTimerManager.stop()
    }
}
