/*
 * Builds a MobileViewPlugins bundle from a player view and its view model. It creates each
 * component, wires together the ones that depend on one another, registers five of them as state
 * listeners on the state manager, and passes all eleven to the data class constructor. The
 * function shares the class name, so callers write MobileViewPlugins(view, viewModel), and Kotlin
 * picks this overload by its two parameters.
 */
@file:JvmName("MobileViewPluginsKt")

package com.alletec.doris.ui.view.plugin

import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import com.alletec.doris.ui.view.plugin.appearance.MobileViewAppearanceManager
import com.alletec.doris.ui.view.plugin.chromecast.ViewCastStateObserver
import com.alletec.doris.ui.view.plugin.configChange.ViewConfigChangePlugin
import com.alletec.doris.ui.view.plugin.gesture.ViewGestureManager
import com.alletec.doris.ui.view.plugin.gesture.ViewTouchEventDispatcher
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyEventDispatcher
import com.alletec.doris.ui.view.plugin.mobile.MobileKeyboardFocusManager
import com.alletec.doris.ui.view.plugin.nerdstats.ViewNerdStatsManager
import com.alletec.doris.ui.view.plugin.tts.ViewAccessibilityManager
import com.alletec.doris.ui.view.plugin.viewstate.MobileViewStateManager
import com.alletec.doris.ui.view.plugin.viewstate.ViewTimerManager
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Creates an instance of [MobileViewPlugins]
 */
internal fun MobileViewPlugins(mobilePlayerView: MobilePlayerView, viewModel: DorisViewModel): MobileViewPlugins {
    val viewAppearanceManager = MobileViewAppearanceManager(components = mobilePlayerView.components, viewModel = viewModel)
    val viewStateManager = MobileViewStateManager(viewModel = viewModel)
    val viewTimerManager = ViewTimerManager()
    val viewNerdStatsManager = ViewNerdStatsManager(1000L)
    val viewConfigChangePlugin = ViewConfigChangePlugin()
    val viewGestureManager = ViewGestureManager(mobilePlayerView.context, viewModel)
    val viewTouchEventDispatcher = ViewTouchEventDispatcher(playerView = mobilePlayerView)
    val viewCastStateObserver = ViewCastStateObserver(context = mobilePlayerView.context)
    // The same viewTimerManager instance goes both to the accessibility manager and into the
    // bundle, so stopping it on detach affects the timer this manager uses.
    val viewAccessibilityManager = ViewAccessibilityManager(
        playerView = mobilePlayerView,
        viewModel = viewModel,
        viewTimerManager = viewTimerManager
    )
    // A bound function reference is passed instead of a value. Each call asks the accessibility
    // manager again, so the key dispatcher and focus manager see the current TalkBack state rather
    // than the state at construction.
    val viewKeyEventDispatcher = MobileKeyEventDispatcher(
        isAccessibilityEnabled = viewAccessibilityManager::isTalkBackEnabled,
        viewModel = viewModel
    )
    val viewKeyboardFocusManager = MobileKeyboardFocusManager(
        playerView = mobilePlayerView,
        isTalkBackEnabled = viewAccessibilityManager::isTalkBackEnabled
    )

    // Only the appearance, timer, gesture, key-event and focus components are registered as
    // listeners. Nerd stats, config change, touch dispatch, cast observation and accessibility are
    // not registered here.
    viewStateManager.apply {
        addStateListener(listener = viewAppearanceManager)
        addStateListener(listener = viewTimerManager)
        addStateListener(listener = viewGestureManager)
        addStateListener(listener = viewKeyEventDispatcher)
        addStateListener(listener = viewKeyboardFocusManager)
    }

    return MobileViewPlugins(
        viewAppearanceManager = viewAppearanceManager,
        viewStateManager = viewStateManager,
        viewTimerManager = viewTimerManager,
        viewNerdStatsManager = viewNerdStatsManager,
        viewConfigChangePlugin = viewConfigChangePlugin,
        viewGestureManager = viewGestureManager,
        viewTouchEventDispatcher = viewTouchEventDispatcher,
        viewCastStateObserver = viewCastStateObserver,
        viewAccessibilityManager = viewAccessibilityManager,
        viewKeyEventDispatcher = viewKeyEventDispatcher,
        viewKeyboardFocusManager = viewKeyboardFocusManager
    )
}
