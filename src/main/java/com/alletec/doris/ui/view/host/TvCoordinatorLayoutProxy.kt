package com.alletec.doris.ui.view.host

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.alletec.doris.utils.isCenterButton
import com.alletec.doris.utils.isPauseButton
import com.alletec.doris.utils.isPlayButton
import com.alletec.doris.utils.isPlayPauseButton

internal class TvCoordinatorLayoutProxy(
    private val proxyView: View,
    private val adFrameLayout: ViewGroup
) : CoordinatorLayoutProxy {

    /**
     * Returns false for anything but center, play/pause, play and pause, leaving those keys to the
     * layout's own dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Nothing to dispatch
        if (!event.isPlaybackKeyEvent()) return false

        if (event.isCenterButton) {
            // A focused clickable view in the ad frame, other than a WebView, handles the center button itself
            val focusedCtaButton = adFrameLayout.findFocus()
            // A focused WebView doesn't count as a call-to-action button, so a center press there
            // still reaches the player.
            if (focusedCtaButton != null && focusedCtaButton.isClickable && focusedCtaButton !is WebView) {
                return false
            }
        }

        // Dispatch actions on player
        return proxyView.dispatchKeyEvent(event)
    }

    private fun KeyEvent.isPlaybackKeyEvent() = isCenterButton
        || isPlayPauseButton
        || isPlayButton
        || isPauseButton

}
