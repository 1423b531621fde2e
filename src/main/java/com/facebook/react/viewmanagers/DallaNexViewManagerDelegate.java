/*
 * Turns props and commands sent from JavaScript for a focusable view into typed calls on a view
 * manager that implements DallaNexViewManagerInterface. setProperty picks a setter by prop name
 * and converts the raw value: booleans are unboxed, numbers arrive as Double and are cut down to
 * int or float, and strings pass through. The tint color is resolved through ColorPropConverter. A
 * null value maps to false, 0, 0f or null. receiveCommand maps two command names to calls on the
 * manager that take no arguments.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.dallanex.DallaNexViewManagerInterface;
import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * The bound on U lets mViewManager, held by the base delegate, be used both as a BaseViewManager
 * and through the interface's setters and commands.
 */
public class DallaNexViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & DallaNexViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public DallaNexViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    // No case checks the value's type before casting, so a value of the wrong kind, such as a
    // String for autoFocus, throws ClassCastException instead of falling back to the default.
    switch (propName) {
      case "tintColor":
        // The view's Context is passed so the converter can resolve colors that are not plain
        // numbers.
        mViewManager.setTintColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "autoFocus":
        mViewManager.setAutoFocus(view, value == null ? false : (boolean) value);
        break;
      case "lockFocus":
        // intValue truncates toward zero, so a lockFocus of 3.0 gives 3 and 1.9 gives 1.
        mViewManager.setLockFocus(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "orderId":
        mViewManager.setOrderId(view, value == null ? null : (String) value);
        break;
      case "orderUp":
        mViewManager.setOrderUp(view, value == null ? null : (String) value);
        break;
      case "orderIndex":
        mViewManager.setOrderIndex(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "orderLast":
        mViewManager.setOrderLast(view, value == null ? null : (String) value);
        break;
      case "orderLeft":
        mViewManager.setOrderLeft(view, value == null ? null : (String) value);
        break;
      case "hasKeyUpPress":
        mViewManager.setHasKeyUpPress(view, value == null ? false : (boolean) value);
        break;
      case "haloEffect":
        mViewManager.setHaloEffect(view, value == null ? false : (boolean) value);
        break;
      case "orderFirst":
        mViewManager.setOrderFirst(view, value == null ? null : (String) value);
        break;
      case "orderRight":
        mViewManager.setOrderRight(view, value == null ? null : (String) value);
        break;
      case "roundedHaloFix":
        mViewManager.setRoundedHaloFix(view, value == null ? false : (boolean) value);
        break;
      case "haloExpendX":
        // floatValue narrows the Double, so a haloExpendX of 4.5 stays 4.5 while very long
        // fractions lose digits.
        mViewManager.setHaloExpendX(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "haloExpendY":
        mViewManager.setHaloExpendY(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "hasOnFocusChanged":
        mViewManager.setHasOnFocusChanged(view, value == null ? false : (boolean) value);
        break;
      case "screenAutoA11yFocus":
        mViewManager.setScreenAutoA11yFocus(view, value == null ? false : (boolean) value);
        break;
      case "focusableWrapper":
        mViewManager.setFocusableWrapper(view, value == null ? false : (boolean) value);
        break;
      case "hasKeyDownPress":
        mViewManager.setHasKeyDownPress(view, value == null ? false : (boolean) value);
        break;
      case "enableContextMenu":
        mViewManager.setEnableContextMenu(view, value == null ? false : (boolean) value);
        break;
      case "screenAutoA11yFocusDelay":
        // The delay is truncated like the other int props, so 250.8 becomes 250, and null gives 0.
        mViewManager.setScreenAutoA11yFocusDelay(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "orderBackward":
        mViewManager.setOrderBackward(view, value == null ? null : (String) value);
        break;
      case "orderForward":
        mViewManager.setOrderForward(view, value == null ? null : (String) value);
        break;
      case "orderDown":
        mViewManager.setOrderDown(view, value == null ? null : (String) value);
        break;
      case "canBeFocused":
        mViewManager.setCanBeFocused(view, value == null ? false : (boolean) value);
        break;
      case "orderGroup":
        mViewManager.setOrderGroup(view, value == null ? null : (String) value);
        break;
      case "groupIdentifier":
        mViewManager.setGroupIdentifier(view, value == null ? null : (String) value);
        break;
      case "haloCornerRadius":
        mViewManager.setHaloCornerRadius(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      // Any other prop name is handed to BaseViewManagerDelegate, so the shared view props keep
      // working.
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // Command names not matched here are ignored with no error. Neither command reads args, so
    // both work with an empty or null array.
    switch (commandName) {
      case "rnekScreenReaderFocus":
        mViewManager.rnekScreenReaderFocus(view);
        break;
      case "rnekKeyboardFocus":
        mViewManager.rnekKeyboardFocus(view);
        break;
    }
  }
}
