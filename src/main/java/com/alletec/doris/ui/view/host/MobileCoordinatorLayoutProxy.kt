/*
 * Proxy for mobile that, only in landscape, treats points inside a given view as inside any child
 * and sends key events to that view first. Orientation is read at construction and then kept
 * current by forwarded configuration changes.
 */
package com.alletec.doris.ui.view.host

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View

internal class MobileCoordinatorLayoutProxy(
    private val coordinatorLayout: DorisCoordinatorLayout,
    private val proxyView: View
) : CoordinatorLayoutProxy {

    /**
     * Set from the orientation at construction and updated only when the layout forwards a
     * configuration change.
     */
    private var enabled = coordinatorLayout.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun isPointInChildBounds(x: Int, y: Int) = enabled && coordinatorLayout.isPointInChildBoundsWithoutProxy(proxyView, x, y)

    override fun onConfigurationChanged(newConfig: Configuration) {
        enabled = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * If the proxy view does not consume the event, the CoordinatorLayoutProxy default
     * implementation is tried next.
     */
    override fun dispatchKeyEvent(event: KeyEvent) = proxyView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

}
