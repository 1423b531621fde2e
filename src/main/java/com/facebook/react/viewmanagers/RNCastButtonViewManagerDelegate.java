/*
 * Passes the config prop of a cast button view to the manager's setConfig as a String, or as null
 * when the value is null. A non-string value throws ClassCastException. Every other prop name goes
 * to the base delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RNCastButtonViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNCastButtonViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNCastButtonViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "config":
        mViewManager.setConfig(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
