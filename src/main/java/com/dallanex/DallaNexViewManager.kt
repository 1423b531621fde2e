/*
 * Registers the DallaNexView component: createViewInstance makes a DallaNexView, and the generated
 * delegate routes each prop update and command from JS to the matching method here. Each of these
 * methods either copies the value onto the view or calls one of its focus methods. The views are
 * typed ReactViewGroup to fit the spec base class, so every method casts back with v() before it
 * touches a DallaNexView member.
 */
package com.dallanex

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.DallaNexViewManagerDelegate
import com.facebook.react.views.view.ReactViewGroup

/** The DallaNexView component (see [DallaNexView] and [DallaNexFocusView]). */
class DallaNexViewManager : DallaNexViewManagerSpec<ReactViewGroup>() {
    private val delegate = DallaNexViewManagerDelegate<ReactViewGroup, DallaNexViewManager>(this)

    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<ReactViewGroup> = delegate

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup = DallaNexView(context)

    override fun receiveCommand(root: ReactViewGroup, commandId: String, args: ReadableArray?) {
        // Commands arrive by name and are handed to the delegate, which maps them to
        // rnekKeyboardFocus and rnekScreenReaderFocus at the end of this class.
        delegate.receiveCommand(root, commandId, args)
    }

    /**
     * The cast throws ClassCastException for any view that createViewInstance did not make; every
     * view this manager creates is a DallaNexView.
     */
    private fun ReactViewGroup.v() = this as DallaNexView

    override fun setHasKeyDownPress(view: ReactViewGroup, value: Boolean) { view.v().hasKeyDownPress = value }
    override fun setHasKeyUpPress(view: ReactViewGroup, value: Boolean) { view.v().hasKeyUpPress = value }
    override fun setGroupIdentifier(view: ReactViewGroup, value: String?) { view.v().groupIdentifier = value }
    override fun setCanBeFocused(view: ReactViewGroup, value: Boolean) { view.v().setCanBeFocused(value) }
    override fun setAutoFocus(view: ReactViewGroup, value: Boolean) { view.v().autoFocus = value }
    /**
     * This sets the view's own long-clickable flag rather than a DallaNexView field, so it needs
     * no cast.
     */
    override fun setEnableContextMenu(view: ReactViewGroup, value: Boolean) { view.isLongClickable = value }
    override fun setOrderId(view: ReactViewGroup, value: String?) { view.v().orderId = value }
    /**
     * A bit mask of DallaNexFocusView's LOCK_ constants; for example 3 (LOCK_UP plus LOCK_DOWN)
     * keeps up and down focus searches on this view whenever orderUp or orderDown finds no target.
     */
    override fun setLockFocus(view: ReactViewGroup, value: Int) { view.v().lockFocus = value }
    override fun setScreenAutoA11yFocus(view: ReactViewGroup, value: Boolean) { view.v().screenAutoA11yFocus = value }
    /**
     * The delay in milliseconds before the screen reader focus posted in onAttachedToWindow; it
     * has effect only if it is set before the view is attached.
     */
    override fun setScreenAutoA11yFocusDelay(view: ReactViewGroup, value: Int) { view.v().screenAutoA11yFocusDelay = value }
    override fun setOrderForward(view: ReactViewGroup, value: String?) { view.v().orderForward = value }
    override fun setOrderBackward(view: ReactViewGroup, value: String?) { view.v().orderBackward = value }
    override fun setOrderUp(view: ReactViewGroup, value: String?) { view.v().orderUp = value }
    override fun setOrderDown(view: ReactViewGroup, value: String?) { view.v().orderDown = value }
    override fun setOrderLeft(view: ReactViewGroup, value: String?) { view.v().orderLeft = value }
    override fun setOrderRight(view: ReactViewGroup, value: String?) { view.v().orderRight = value }
    override fun setOrderFirst(view: ReactViewGroup, value: String?) { view.v().orderFirst = value }
    override fun setOrderLast(view: ReactViewGroup, value: String?) { view.v().orderLast = value }
    override fun setOrderIndex(view: ReactViewGroup, value: Int) { view.v().orderIndex = value }
    override fun setOrderGroup(view: ReactViewGroup, value: String?) { view.v().orderGroup = value }
    override fun setHasOnFocusChanged(view: ReactViewGroup, value: Boolean) { view.v().hasOnFocusChanged = value }
    /**
     * The tint becomes the halo colour; null lets effectiveHaloColor fall back to the nearest
     * enclosing focus view's colour, or else to the default.
     */
    override fun setTintColor(view: ReactViewGroup, value: Int?) { view.v().haloColor = value }
    override fun setHaloEffect(view: ReactViewGroup, value: Boolean) { view.v().haloEffect = value }
    override fun setHaloExpendX(view: ReactViewGroup, value: Float) { view.v().haloExpendX = value }
    override fun setHaloExpendY(view: ReactViewGroup, value: Float) { view.v().haloExpendY = value }
    override fun setHaloCornerRadius(view: ReactViewGroup, value: Float) { view.v().haloCornerRadius = value }
    override fun setRoundedHaloFix(view: ReactViewGroup, value: Boolean) { view.v().roundedHaloFix = value }
    override fun rnekKeyboardFocus(view: ReactViewGroup) { view.v().keyboardFocus() }
    override fun rnekScreenReaderFocus(view: ReactViewGroup) { view.v().screenReaderFocus() }
    override fun setFocusableWrapper(view: ReactViewGroup, value: Boolean) { view.v().setFocusableWrapper(value) }

    companion object {
        const val NAME = "DallaNexView"
    }
}
