package com.alletec.doris.custom.ui.view.plugin.gesture

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import com.alletec.doris.custom.ui.view.components.mobile.DorisMobilePlayerView
import com.alletec.doris.custom.ui.view.components.mobile.MinibarPlayerViewComponents
import com.alletec.doris.custom.ui.view.components.mobile.MobilePlayerViewComponents

import kotlin.math.abs

/**
 * Handles the touch/es made to the [DorisMobilePlayerView]'s components by the user.
 *
 * Forwards touch events to the `TimeBar` when the player's [MobilePlayerViewComponents] are
 * [MinibarPlayerViewComponents].
 *
 * @param playerView The [DorisMobilePlayerView] that is being managed.
 */
class ViewTouchEventDispatcher(
    private val playerView: DorisMobilePlayerView
) {

    /**
     * Distance in pixels a touch may move before it counts as a drag, scaled for the density of
     * playerView's context. If it were 8, a move of 5 px across and 9 px down would start a drag,
     * since either axis alone is enough.
     */
    private val touchSlop = ViewConfiguration.get(playerView.context).scaledTouchSlop
    private var isDragging = false
    private var downEvent: MotionEvent? = null

    /**
     * A method that receives a [MotionEvent] object.
     * @param ev The received [MotionEvent].
     */
    fun dispatchTouchEvent(ev: MotionEvent) {
        // Only minibar components forward anything. For any other components every event is
        // dropped.
        val components = playerView.components
        when (components) {
            is MinibarPlayerViewComponents -> handleTouchEventForMinibar(components, ev)
            else -> {}
        }
    }

    /**
     * Handles touch events made to the player by the user. The down event is held back and only
     * delivered to the visible `TimeBar` once the movement exceeds the touch slop.
     *
     * @param components A [MinibarPlayerViewComponents] whose `TimeBar` receives the events.
     * @param event A [MotionEvent] object that is received by the player.
     */
    private fun handleTouchEventForMinibar(components: MinibarPlayerViewComponents, event: MotionEvent) {
        val view = components.timeBar.view ?: return

        // Events arriving while the time bar is not visible are dropped without touching downEvent
        // or isDragging.
        if ((view as View).visibility != View.VISIBLE) return

        // Action is compared unmasked, so multi-touch actions match no branch and are ignored.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downEvent?.recycle()
                // The framework may reuse the incoming event after dispatch returns, so a copy is
                // held. Any older copy is recycled first.
                downEvent = MotionEvent.obtain(event)
                isDragging = false
            }

            MotionEvent.ACTION_MOVE -> {
                val down = downEvent

                if (!isDragging && down != null) {
                    val dx = abs(event.x - down.x)
                    val dy = abs(event.y - down.y)

                    if (dx > touchSlop || dy > touchSlop) {
                        isDragging = true
                        // The held down event is replayed before the move so the time bar sees the
                        // gesture start at the original touch point.
                        view.dispatchTouchEvent(down)
                        view.dispatchTouchEvent(event)
                        down.recycle()
                        downEvent = null
                    }
                }

                if (isDragging) {
                    view.dispatchTouchEvent(event)
                }
            }

            MotionEvent.ACTION_UP -> {
                // A tap that never passed the slop is never delivered to the time bar.
                if (isDragging) {
                    view.dispatchTouchEvent(event)
                }

                downEvent?.recycle()
                downEvent = null
                isDragging = false
            }

            MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    view.dispatchTouchEvent(event)
                }

                downEvent?.recycle()
                downEvent = null
                isDragging = false
            }
        }
    }
}
