package com.dallanex

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.facebook.react.views.view.ReactViewGroup

/**
 * A React view that takes part in keyboard focus navigation by order ids: a view names the
 * orderId of the view focus goes to from it in each direction, views of one orderGroup are
 * stepped through by orderIndex with Tab, and lockFocus keeps focus from leaving it in the
 * directions whose bits are set. While focused it can draw a halo around itself.
 */
open class DallaNexFocusView(context: Context) : ReactViewGroup(context) {
    var orderId: String? = null
    var orderGroup: String? = null
    var orderIndex: Int = 0
    var orderUp: String? = null
    var orderDown: String? = null
    var orderLeft: String? = null
    var orderRight: String? = null
    var orderForward: String? = null
    var orderBackward: String? = null
    /** The group's first and last member: Tab past the last wraps to [orderFirst], Shift+Tab before the first to [orderLast]. */
    var orderFirst: String? = null
    var orderLast: String? = null
    /** Directions focus may not leave this view in: bits [LOCK_UP], [LOCK_DOWN], [LOCK_LEFT], [LOCK_RIGHT], [LOCK_FORWARD], [LOCK_BACKWARD]. */
    var lockFocus: Int = 0
    var groupIdentifier: String? = null

    var haloEffect: Boolean = false
        set(value) { field = value; invalidate() }
    /** The halo's colour; unset, the nearest enclosing focus view's (such as a group's) is used. */
    var haloColor: Int? = null
        set(value) { field = value; invalidate() }
    var haloExpendX: Float = 0f
    var haloExpendY: Float = 0f
    var haloCornerRadius: Float = 0f
    /** Keeps the halo's corners round even where the view's own corners are square. */
    var roundedHaloFix: Boolean = false

    private val haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val focusListener = ViewTreeObserver.OnGlobalFocusChangeListener { _, _ -> if (haloEffect) invalidate() }

    init {
        setWillNotDraw(false)
    }

    fun setCanBeFocused(value: Boolean) {
        isFocusable = value
        isFocusableInTouchMode = value
    }

    /** The rnekKeyboardFocus command: takes keyboard focus. */
    fun keyboardFocus() {
        requestFocus()
    }

    /** The rnekScreenReaderFocus command: moves the screen reader's focus here. */
    fun screenReaderFocus() {
        performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun focusSearch(direction: Int): View? = orderedFocus(direction) ?: super.focusSearch(direction)

    override fun focusSearch(focused: View?, direction: Int): View? =
        orderedFocus(direction) ?: super.focusSearch(focused, direction)

    /**
     * Where focus goes from this view by its order props: the view named for the direction, the
     * next or previous member of its group for Tab, or this view itself when the direction is
     * locked and nothing is named. Null leaves the search to Android.
     */
    fun orderedFocus(direction: Int): View? {
        val named = when (direction) {
            View.FOCUS_UP -> orderUp
            View.FOCUS_DOWN -> orderDown
            View.FOCUS_LEFT -> orderLeft
            View.FOCUS_RIGHT -> orderRight
            View.FOCUS_FORWARD -> orderForward
            View.FOCUS_BACKWARD -> orderBackward
            else -> null
        }
        val root = rootView as? ViewGroup
        named?.let { id -> root?.let { findByOrderId(it, id) }?.let { return it } }
        if (root != null && orderGroup != null && (direction == View.FOCUS_FORWARD || direction == View.FOCUS_BACKWARD)) {
            groupStep(root, direction == View.FOCUS_FORWARD)?.let { return it }
        }
        return if (lockFocus and lockBit(direction) != 0) this else null
    }

    private fun groupStep(root: ViewGroup, forward: Boolean): View? {
        val members = ArrayList<DallaNexFocusView>()
        collect(root) { if (it.orderGroup == orderGroup && it.isFocusable) members.add(it) }
        members.sortBy { it.orderIndex }
        val next = if (forward) members.firstOrNull { it.orderIndex > orderIndex }
        else members.lastOrNull { it.orderIndex < orderIndex }
        if (next != null) return next
        val wrapTo = if (forward) orderFirst else orderLast
        return wrapTo?.let { findByOrderId(root, it) }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (!haloEffect || !hasFocus()) return
        val density = resources.displayMetrics.density
        val stroke = HALO_WIDTH_DP * density
        haloPaint.color = effectiveHaloColor()
        haloPaint.strokeWidth = stroke
        // The halo is drawn inside the view's bounds, grown by the expend props (which the view's
        // parent must leave room for, as it is not clipped to them).
        val rect = RectF(
            -haloExpendX * density + stroke / 2, -haloExpendY * density + stroke / 2,
            width + haloExpendX * density - stroke / 2, height + haloExpendY * density - stroke / 2,
        )
        val radius = haloCornerRadius * density
        canvas.drawRoundRect(rect, if (roundedHaloFix) maxOf(radius, stroke) else radius, if (roundedHaloFix) maxOf(radius, stroke) else radius, haloPaint)
    }

    fun effectiveHaloColor(): Int {
        var view: View? = this
        while (view != null) {
            (view as? DallaNexFocusView)?.haloColor?.let { return it }
            view = view.parent as? View
        }
        return DEFAULT_HALO_COLOR
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: android.graphics.Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusListener)
        super.onDetachedFromWindow()
    }

    companion object {
        const val LOCK_UP = 1
        const val LOCK_DOWN = 2
        const val LOCK_LEFT = 4
        const val LOCK_RIGHT = 8
        const val LOCK_FORWARD = 16
        const val LOCK_BACKWARD = 32
        private const val HALO_WIDTH_DP = 2f
        private val DEFAULT_HALO_COLOR = Color.rgb(0x1E, 0x88, 0xE5)

        private fun lockBit(direction: Int): Int = when (direction) {
            View.FOCUS_UP -> LOCK_UP
            View.FOCUS_DOWN -> LOCK_DOWN
            View.FOCUS_LEFT -> LOCK_LEFT
            View.FOCUS_RIGHT -> LOCK_RIGHT
            View.FOCUS_FORWARD -> LOCK_FORWARD
            View.FOCUS_BACKWARD -> LOCK_BACKWARD
            else -> 0
        }

        fun findByOrderId(root: ViewGroup, id: String): View? {
            var found: View? = null
            collect(root) { if (found == null && it.orderId == id) found = it }
            return found
        }

        private fun collect(view: View, action: (DallaNexFocusView) -> Unit) {
            if (view is DallaNexFocusView) action(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), action)
        }
    }
}
