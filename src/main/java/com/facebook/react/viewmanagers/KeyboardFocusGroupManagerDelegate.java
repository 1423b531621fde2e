/*
 * Forwards the three props of a keyboard focus group view, two strings and a tint color, to a
 * manager that implements KeyboardFocusGroupManagerInterface. Any other prop name goes to the base
 * delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ColorPropConverter;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class KeyboardFocusGroupManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & KeyboardFocusGroupManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public KeyboardFocusGroupManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "groupIdentifier":
        // A null value is forwarded as null, not as an empty string.
        mViewManager.setGroupIdentifier(view, value == null ? null : (String) value);
        break;
      case "orderGroup":
        mViewManager.setOrderGroup(view, value == null ? null : (String) value);
        break;
      case "tintColor":
        // The view's Context lets the converter resolve the color before setTintColor receives it.
        mViewManager.setTintColor(view, ColorPropConverter.getColor(value, view.getContext()));
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
