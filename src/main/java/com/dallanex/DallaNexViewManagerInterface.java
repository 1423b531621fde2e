/*
 * Declares the per-view operations a view manager must provide: every set method takes the target
 * view and a new property value, so one manager can serve many views of type T.
 */
package com.dallanex;

import android.view.View;

/**
 * T is bounded by android.view.View, so an implementation may be typed to a narrower view class.
 */
public interface DallaNexViewManagerInterface<T extends View> {
  void setHasKeyDownPress(T view, boolean value);
  void setHasKeyUpPress(T view, boolean value);
  void setGroupIdentifier(T view, String value);
  void setCanBeFocused(T view, boolean value);
  void setAutoFocus(T view, boolean value);
  void setEnableContextMenu(T view, boolean value);
  void setOrderId(T view, String value);
  void setLockFocus(T view, int value);
  void setScreenAutoA11yFocus(T view, boolean value);
  void setScreenAutoA11yFocusDelay(T view, int value);
  void setOrderForward(T view, String value);
  void setOrderBackward(T view, String value);
  void setOrderUp(T view, String value);
  void setOrderDown(T view, String value);
  void setOrderLeft(T view, String value);
  void setOrderRight(T view, String value);
  void setOrderFirst(T view, String value);
  void setOrderLast(T view, String value);
  void setOrderIndex(T view, int value);
  void setOrderGroup(T view, String value);
  void setHasOnFocusChanged(T view, boolean value);
  /**
   * Integer rather than int, so this value may be null, unlike the other numeric setters.
   */
  void setTintColor(T view, Integer value);
  void setHaloEffect(T view, boolean value);
  void setHaloExpendX(T view, float value);
  void setHaloExpendY(T view, float value);
  void setHaloCornerRadius(T view, float value);
  void setRoundedHaloFix(T view, boolean value);
  /**
   * Takes only the view and no value, unlike the setters above.
   */
  void rnekKeyboardFocus(T view);
  void rnekScreenReaderFocus(T view);
  void setFocusableWrapper(T view, boolean value);
}
