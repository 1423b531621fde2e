/*
 * Makes the player view keyboard-focusable only while a QWERTY hardware keyboard is present and
 * the isTalkBackEnabled callback returns false, rechecking on attach and on configuration changes.
 * When the UI becomes hidden, focus is requested again so key input keeps reaching the view.
 */
package com.alletec.doris.ui.view.plugin.mobile

import android.content.res.Configuration
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener

/**
 * Helper class to automatically enable or disable keyboard focus on a [BasePlayerView].
 */
class MobileKeyboardFocusManager(
    private val playerView: BasePlayerView<*>,
    private val isTalkBackEnabled: () -> Boolean,
) : ViewStateListener {
    /**
     * Call when [BasePlayerView.onAttachedToWindow] is invoked.
     */
    fun onAttachedToWindow() {
        updateKeyboardFocus()
    }

    /**
     * Call when [BasePlayerView.onConfigurationChanged] is invoked.
     */
    fun onConfigurationChanged() {
        updateKeyboardFocus()
    }

    override fun onStateChanged(state: ViewState) {
        // Only a focusable view asks for focus, so nothing changes while there is no keyboard or
        // TalkBack is on.
        if (state == ViewState.UiHidden && playerView.isFocusable) {
            playerView.requestFocus()
        }
    }

    private fun updateKeyboardFocus() {
        // Example: a keyboard is attached but isTalkBackEnabled returns true, so focus is false
        // and the view stops taking focus.
        val focus = hasHardwareKeyboard() && !isTalkBackEnabled()
        playerView.isFocusable = focus
        if (focus) {
            playerView.requestFocus()
        }
    }

    private fun hasHardwareKeyboard(): Boolean =
        playerView.resources.configuration.keyboard == Configuration.KEYBOARD_QWERTY
}
