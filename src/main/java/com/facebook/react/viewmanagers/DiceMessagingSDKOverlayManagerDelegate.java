/*
 * Forwards the single overlay prop of an overlay view to the manager's setOverlay. A null value
 * passes through as null, and anything else is cast to String, so a value of another type throws
 * ClassCastException. Every other prop name is handled by the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class DiceMessagingSDKOverlayManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & DiceMessagingSDKOverlayManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public DiceMessagingSDKOverlayManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "overlay":
        mViewManager.setOverlay(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
