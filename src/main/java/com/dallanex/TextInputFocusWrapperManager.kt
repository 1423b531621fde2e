/*
 * Registers the TextInputFocusWrapper native component with React Native. Each JS prop reaches the
 * generated delegate, which calls the setter of the same name here, and that setter copies the
 * value onto the TextInputFocusWrapper view. The manager keeps no state of its own; the view holds
 * every value and reads it later, for example when it handles keys. Unlike
 * KeyboardFocusGroupManager, setting groupIdentifier here does not make the view a keyboard
 * navigation cluster.
 */
package com.dallanex

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewGroupManager
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.TextInputFocusWrapperManagerDelegate
import com.facebook.react.viewmanagers.TextInputFocusWrapperManagerInterface

/** The TextInputFocusWrapper component (see [TextInputFocusWrapper] and [DallaNexFocusView]). */
class TextInputFocusWrapperManager : ViewGroupManager<TextInputFocusWrapper>(),
    TextInputFocusWrapperManagerInterface<TextInputFocusWrapper> {
    /**
     * The generated delegate dispatches each incoming prop by name to the matching setter below,
     * and getDelegate hands it to React Native.
     */
    private val delegate = TextInputFocusWrapperManagerDelegate<TextInputFocusWrapper, TextInputFocusWrapperManager>(this)

    /**
     * The name under which React Native looks this view manager up, so it has to match the
     * component name the JS side renders.
     */
    override fun getName(): String = NAME

    override fun getDelegate(): ViewManagerDelegate<TextInputFocusWrapper> = delegate

    /**
     * Each mounted component gets its own wrapper instance, and its props then arrive on that
     * instance through the setters.
     */
    override fun createViewInstance(context: ThemedReactContext) = TextInputFocusWrapper(context)

    /**
     * A null tint is stored as null on the view's haloColor.
     */
    override fun setTintColor(view: TextInputFocusWrapper, value: Int?) { view.haloColor = value }
    override fun setLockFocus(view: TextInputFocusWrapper, value: Int) { view.lockFocus = value }
    override fun setOrderId(view: TextInputFocusWrapper, value: String?) { view.orderId = value }
    override fun setOrderUp(view: TextInputFocusWrapper, value: String?) { view.orderUp = value }
    override fun setOrderIndex(view: TextInputFocusWrapper, value: Int) { view.orderIndex = value }
    override fun setOrderLast(view: TextInputFocusWrapper, value: String?) { view.orderLast = value }
    override fun setOrderLeft(view: TextInputFocusWrapper, value: String?) { view.orderLeft = value }
    override fun setOrderFirst(view: TextInputFocusWrapper, value: String?) { view.orderFirst = value }
    override fun setOrderGroup(view: TextInputFocusWrapper, value: String?) { view.orderGroup = value }
    override fun setOrderRight(view: TextInputFocusWrapper, value: String?) { view.orderRight = value }
    override fun setRoundedHaloFix(view: TextInputFocusWrapper, value: Boolean) { view.roundedHaloFix = value }
    override fun setHaloExpendX(view: TextInputFocusWrapper, value: Float) { view.haloExpendX = value }
    override fun setHaloExpendY(view: TextInputFocusWrapper, value: Float) { view.haloExpendY = value }
    override fun setHasOnFocusChanged(view: TextInputFocusWrapper, value: Boolean) { view.hasOnFocusChanged = value }
    override fun setBlurType(view: TextInputFocusWrapper, value: Int) { view.blurType = value }
    override fun setMultiline(view: TextInputFocusWrapper, value: Boolean) { view.multiline = value }
    override fun setOrderBackward(view: TextInputFocusWrapper, value: String?) { view.orderBackward = value }
    override fun setOrderForward(view: TextInputFocusWrapper, value: String?) { view.orderForward = value }
    override fun setOrderDown(view: TextInputFocusWrapper, value: String?) { view.orderDown = value }
    override fun setCanBeFocused(view: TextInputFocusWrapper, value: Boolean) { view.setCanBeFocused(value) }
    /**
     * Together with multiline, this decides in TextInputFocusWrapper.dispatchKeyEvent whether
     * Enter blurs the focused input: that happens only with blurOnSubmit true and multiline false.
     */
    override fun setBlurOnSubmit(view: TextInputFocusWrapper, value: Boolean) { view.blurOnSubmit = value }
    /**
     * Only stores the identifier, whereas KeyboardFocusGroupManager also sets
     * isKeyboardNavigationCluster from whether it is null.
     */
    override fun setGroupIdentifier(view: TextInputFocusWrapper, value: String?) { view.groupIdentifier = value }
    override fun setFocusType(view: TextInputFocusWrapper, value: Int) { view.focusType = value }
    override fun setHaloCornerRadius(view: TextInputFocusWrapper, value: Float) { view.haloCornerRadius = value }
    override fun setHaloEffect(view: TextInputFocusWrapper, value: Boolean) { view.haloEffect = value }

    companion object {
        const val NAME = "TextInputFocusWrapper"
    }
}
