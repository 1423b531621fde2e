/*
 * Groups the mobile player view's plugin components into one data class and forwards the view's
 * window attach, detach and configuration-change events to the components that need each one. As a
 * data class with var properties, it gets generated equals, hashCode and copy over all eleven
 * components, and any component can be swapped after construction.
 */
package com.alletec.doris.ui.view.plugin

import android.content.res.Configuration

import com.alletec.doris.ui.view.plugin.appearance.MobileViewAppearanceManager
import com.alletec.doris.ui.view.plugin.chromecast.IViewCastStateObserver
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.gesture.ViewGestureManager
import com.alletec.doris.ui.view.plugin.gesture.ViewTouchEventDispatcher
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyboardFocusManager
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityManager
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager

/**
 * Plugins that can be added to a [MobilePlayerView] class
 */
internal data class MobileViewPlugins(
    var viewAppearanceManager: MobileViewAppearanceManager,
    var viewStateManager: MobileViewStateManager,
    var viewTimerManager: ViewTimerManager,
    var viewNerdStatsManager: ViewNerdStatsManager,
    var viewConfigChangePlugin: ViewConfigChangePlugin,
    var viewGestureManager: ViewGestureManager,
    var viewTouchEventDispatcher: ViewTouchEventDispatcher,
    var viewCastStateObserver: IViewCastStateObserver,
    var viewAccessibilityManager: ViewAccessibilityManager,
    var viewKeyEventDispatcher: MobileKeyEventDispatcher,
    var viewKeyboardFocusManager: MobileKeyboardFocusManager

): BaseViewPlugins {

    /**
     * Accessibility is started before the focus manager hears of the attach. The focus manager was
     * built with the accessibility manager's isTalkBackEnabled, so any such query it makes here
     * comes after start.
     */
    override fun onPlayerViewAttachedToWindow() {
        viewAccessibilityManager.start()
        viewKeyboardFocusManager.onAttachedToWindow()
    }

    /**
     * The timer stopped here is the same instance the accessibility manager was given when the
     * bundle was built.
     */
    override fun onPlayerViewDetachedFromWindow() {
        viewAccessibilityManager.stop()
        viewTimerManager.stop()
    }

    /**
     * The config-change plugin sees the new Configuration, while the focus manager is only told
     * that a change happened.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        viewConfigChangePlugin.onConfigurationChanged(newConfig)
        viewKeyboardFocusManager.onConfigurationChanged()
    }

}
