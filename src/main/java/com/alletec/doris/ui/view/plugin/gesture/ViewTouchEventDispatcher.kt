/*
 * Withholds touches from the minibar time bar until a gesture moves past the touch slop, then
 * replays the saved down event and streams the rest of the gesture to it. The saved down event and
 * the dragging flag carry the state from one call to the next.
 */
package com.alletec.doris.ui.view.plugin.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.alletec.doris.ui.view.components.mobile.MobileMinibarComponents
import com.alletec.doris.ui.view.components.mobile.MobilePlayerView
import kotlin.math.abs

/**
 * Forwards drag gestures on the player view to the time bar of [MobileMinibarComponents] once the movement
 * exceeds the touch slop.
 */
internal class ViewTouchEventDispatcher(
    private val playerView: MobilePlayerView,
) {
    private var downEvent: MotionEvent? = null
    private var isDragging = false
    private val touchSlop = ViewConfiguration.get(playerView.context).scaledTouchSlop

    /**
     * Intercepts and dispatches touch events to the player view's components if available.
     */
    fun dispatchTouchEvent(ev: MotionEvent) {
        val playerViewComponents = playerView.components
        if (playerViewComponents is MobileMinibarComponents) {
            handleTouchEventForMinibar(playerViewComponents, ev)
        }
    }

    private fun handleTouchEventForMinibar(
        components: MobileMinibarComponents,
        event: MotionEvent,
    ) {
        val timeBar = components.timeBar.view ?: return
        if (timeBar.visibility != View.VISIBLE) return

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downEvent?.recycle()
                // Copies the event because the system may reuse the passed object after dispatch;
                // any earlier copy is recycled first so it does not leak.
                downEvent = MotionEvent.obtain(event)
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val currentDownEvent = downEvent
                if (!isDragging && currentDownEvent != null) {
                    val deltaX = abs(event.x - currentDownEvent.x)
                    val deltaY = abs(event.y - currentDownEvent.y)
                    // Slop is checked on each axis separately: with a slop of 8 px, a move of 6 px
                    // in x and 6 px in y is not yet a drag.
                    if (deltaX > touchSlop || deltaY > touchSlop) {
                        isDragging = true
                        // Replays the down event first so the time bar sees a full gesture
                        // starting at the original touch point.
                        timeBar.dispatchTouchEvent(currentDownEvent)
                        timeBar.dispatchTouchEvent(event)
                        currentDownEvent.recycle()
                        downEvent = null
                    }
                }
                if (isDragging) {
                    timeBar.dispatchTouchEvent(event)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Up or cancel reaches the time bar only if a drag began, so a plain tap never
                // moves it.
                if (isDragging) {
                    timeBar.dispatchTouchEvent(event)
                }
                downEvent?.recycle()
                downEvent = null
                isDragging = false
            }
        }
    }
}
