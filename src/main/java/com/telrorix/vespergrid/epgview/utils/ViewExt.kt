package com.telrorix.vespergrid.epgview.utils

import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate
import com.telrorix.vespergrid.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlin.math.roundToInt

fun View.dpToPx(dp: Number): Int = (dp.toFloat() * resources.displayMetrics.density).roundToInt()

fun View.isRtl(): Boolean = layoutDirection == View.LAYOUT_DIRECTION_RTL

/**
 * A scope bound to the view's attachment: it is kept in the view's R.id.view_coroutine_scope tag
 * and cancelled when the view detaches, so the next call after that makes a fresh one.
 */
fun View.getViewScope(): CoroutineScope {
    (getTag(R.id.view_coroutine_scope) as? CoroutineScope)?.takeIf { it.isActive }?.let { return it }
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    setTag(R.id.view_coroutine_scope, scope)
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}
        override fun onViewDetachedFromWindow(v: View) {
            v.removeOnAttachStateChangeListener(this)
            scope.cancel()
            if (v.getTag(R.id.view_coroutine_scope) === scope) v.setTag(R.id.view_coroutine_scope, null)
        }
    })
    return scope
}

/**
 * When the list can't scroll any further in the fling's direction, hands the fling to the
 * nested-scrolling parent. Returns true when the parent took it, in which case the list itself
 * must not fling.
 */
fun handOffVerticalFling(recyclerView: RecyclerView, velocityY: Int): Boolean {
    val direction = Integer.signum(velocityY)
    if (direction == 0 || recyclerView.canScrollVertically(direction)) return false
    return recyclerView.dispatchNestedFling(0f, velocityY.toFloat(), false)
}

var View.isAccessibilityEnabled: Boolean
    get() = importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_NO &&
        importantForAccessibility != View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
    set(value) {
        importantForAccessibility =
            if (value) View.IMPORTANT_FOR_ACCESSIBILITY_YES else View.IMPORTANT_FOR_ACCESSIBILITY_NO
    }

/** Stops screen readers announcing "item n of m" for the list's items. */
fun RecyclerView.disableReadPositionForAccessibility() {
    setAccessibilityDelegateCompat(object : RecyclerViewAccessibilityDelegate(this) {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.setCollectionInfo(null)
        }
    })
}

/**
 * Applies accessibility changes in [block]; with [announce] the change is also reported to
 * accessibility services at once.
 */
fun View.updateAccessibility(announce: Boolean, block: View.() -> Unit) {
    block()
    if (announce) sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED)
}

/** Whether accessibility services are offered a click action on this view (touch is unchanged). */
fun View.setAccessibilityClickable(clickable: Boolean) {
    ViewCompat.setAccessibilityDelegate(this, object : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.isClickable = clickable
            if (!clickable) info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
        }
    })
}
