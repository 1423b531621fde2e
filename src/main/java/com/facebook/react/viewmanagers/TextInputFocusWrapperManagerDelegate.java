/*
 * Turns props for a focus wrapper around a text input into typed calls on a manager that
 * implements TextInputFocusWrapperManagerInterface. Most of its props also appear in
 * DallaNexViewManagerDelegate, and it adds text-input ones such as blurType, multiline,
 * blurOnSubmit and focusType. Null values become false, 0, 0f or null. Numeric props arrive as
 * Double and are truncated to int or narrowed to float. It overrides no command handling.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class TextInputFocusWrapperManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & TextInputFocusWrapperManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public TextInputFocusWrapperManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "tintColor":
        // The view's Context is passed so ColorPropConverter can resolve the tint color.
        mViewManager.setTintColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      case "lockFocus":
        // This truncates toward zero, so a lockFocus of 2.6 becomes 2.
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
      case "orderFirst":
        mViewManager.setOrderFirst(view, value == null ? null : (String) value);
        break;
      case "orderGroup":
        mViewManager.setOrderGroup(view, value == null ? null : (String) value);
        break;
      case "orderRight":
        mViewManager.setOrderRight(view, value == null ? null : (String) value);
        break;
      case "roundedHaloFix":
        mViewManager.setRoundedHaloFix(view, value == null ? false : (boolean) value);
        break;
      case "haloExpendX":
        // haloExpendX and haloExpendY narrow the Double to float, and null means 0f.
        mViewManager.setHaloExpendX(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "haloExpendY":
        mViewManager.setHaloExpendY(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "hasOnFocusChanged":
        mViewManager.setHasOnFocusChanged(view, value == null ? false : (boolean) value);
        break;
      case "blurType":
        // blurType, like focusType, keeps only the integer part, so 1.0 gives 1 and a missing
        // value gives 0.
        mViewManager.setBlurType(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "multiline":
        mViewManager.setMultiline(view, value == null ? false : (boolean) value);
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
      case "blurOnSubmit":
        // Casting to boolean unboxes a Boolean, so a non-null value of another type throws
        // ClassCastException.
        mViewManager.setBlurOnSubmit(view, value == null ? false : (boolean) value);
        break;
      case "groupIdentifier":
        mViewManager.setGroupIdentifier(view, value == null ? null : (String) value);
        break;
      case "focusType":
        mViewManager.setFocusType(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "haloCornerRadius":
        // A haloCornerRadius of 8.0 arrives as a Double and reaches the manager as 8.0f.
        mViewManager.setHaloCornerRadius(view, value == null ? 0f : ((Double) value).floatValue());
        break;
      case "haloEffect":
        mViewManager.setHaloEffect(view, value == null ? false : (boolean) value);
        break;
      default:
        // Props this switch does not name, including the common view props, fall through to
        // BaseViewManagerDelegate.
        super.setProperty(view, propName, value);
    }
  }
}
