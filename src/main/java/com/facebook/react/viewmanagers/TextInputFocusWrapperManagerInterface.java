/*
 * Lists the prop setters TextInputFocusWrapperManager implements for the TextInputFocusWrapper
 * component, each taking the view and the new value. The string props and the tint colour are
 * declared @Nullable and may arrive as null. The int, float and boolean props use primitive types,
 * so they always carry a value.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface TextInputFocusWrapperManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  /**
   * A boxed Integer, so the colour can be null; TextInputFocusWrapperManager passes it unchanged
   * to the view's haloColor.
   */
  void setTintColor(T view, @Nullable Integer value);
  void setLockFocus(T view, int value);
  void setOrderId(T view, @Nullable String value);
  void setOrderUp(T view, @Nullable String value);
  void setOrderIndex(T view, int value);
  void setOrderLast(T view, @Nullable String value);
  void setOrderLeft(T view, @Nullable String value);
  void setOrderFirst(T view, @Nullable String value);
  void setOrderGroup(T view, @Nullable String value);
  void setOrderRight(T view, @Nullable String value);
  void setRoundedHaloFix(T view, boolean value);
  void setHaloExpendX(T view, float value);
  void setHaloExpendY(T view, float value);
  void setHasOnFocusChanged(T view, boolean value);
  void setBlurType(T view, int value);
  void setMultiline(T view, boolean value);
  void setOrderBackward(T view, @Nullable String value);
  void setOrderForward(T view, @Nullable String value);
  void setOrderDown(T view, @Nullable String value);
  void setCanBeFocused(T view, boolean value);
  void setBlurOnSubmit(T view, boolean value);
  void setGroupIdentifier(T view, @Nullable String value);
  void setFocusType(T view, int value);
  void setHaloCornerRadius(T view, float value);
  void setHaloEffect(T view, boolean value);
}
