package com.alletec.doris.utils

import android.graphics.Rect
import android.view.MotionEvent
import android.view.TouchDelegate
import android.view.View

/**
 * A TouchDelegate that holds several: a parent can only have one, so each view's grown hit area
 * is added to the parent's composite.
 */
class TouchDelegateComposite(private val view: View) : TouchDelegate(Rect(), view) {

    private val delegates = mutableListOf<TouchDelegate>()

    fun addDelegate(delegate: TouchDelegate) {
        delegates.add(delegate)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val x = event.x
        val y = event.y
        var handled = false
        for (delegate in delegates) {
            event.setLocation(x, y)
            handled = delegate.onTouchEvent(event) || handled
        }
        event.setLocation(x, y)
        return handled
    }

    companion object {
        /**
         * Grows each view's touch area by [extraDp] on every side, once laid out, through a
         * composite delegate on its parent.
         */
        @JvmStatic
        fun increaseHitArea(extraDp: Int, vararg views: View?) {
            views.filterNotNull().forEach { target ->
                val parent = target.parent as? View ?: return@forEach
                parent.post {
                    val rect = Rect()
                    target.getHitRect(rect)
                    val extra = target.dpToPx(extraDp)
                    rect.inset(-extra, -extra)
                    val composite = parent.touchDelegate as? TouchDelegateComposite
                        ?: TouchDelegateComposite(parent).also { parent.touchDelegate = it }
                    composite.addDelegate(TouchDelegate(rect, target))
                }
            }
        }
    }
}
