/*
 * Coordinator layout that can stop intercepting touches and routes key events, child hit tests and
 * configuration changes through a swappable proxy. The proxy gets the first chance at key events,
 * and its hit test widens the normal one, so a point can count as inside a child it is not within.
 */
package com.alletec.doris.ui.view.host

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.alletec.doris.utils.withResourceUiMode

class DorisCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context.withResourceUiMode(), attrs, defStyleAttr) {

    private var disableInterceptingTouchEvents = false
    private var proxy = CoordinatorLayoutProxy.NO_OP

    fun disableInterceptingTouchEvents(disable: Boolean) {
        disableInterceptingTouchEvents = disable
    }

    /**
     * While disabled this always returns false, so touches pass straight to the children.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = !disableInterceptingTouchEvents && super.onInterceptTouchEvent(ev)

    override fun dispatchKeyEvent(event: KeyEvent) = proxy.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

    /**
     * A point counts as inside when the child's own bounds hold it or the proxy accepts it.
     */
    override fun isPointInChildBounds(child: View, x: Int, y: Int) = super.isPointInChildBounds(child, x, y) || proxy.isPointInChildBounds(x, y)

    /**
     * Skips the proxy, so a proxy can test its own view here without calling back into itself.
     */
    internal fun isPointInChildBoundsWithoutProxy(child: View, x: Int, y: Int) = super.isPointInChildBounds(child, x, y)

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        proxy.onConfigurationChanged(newConfig)
    }

    internal fun setProxy(proxy: CoordinatorLayoutProxy) {
        this.proxy = proxy
    }

}
