/*
 * Routes each prop update for a lock view to the matching setter on a view manager that also
 * implements DallaNexLockViewManagerInterface. A null value becomes a default of false or 0.
 * Numbers arrive as Double and are cut down to int. Any prop name not listed here goes to the base
 * delegate.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class DallaNexLockViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & DallaNexLockViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public DallaNexLockViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "forceLock":
        mViewManager.setForceLock(view, value == null ? false : (boolean) value);
        break;
      case "lockDisabled":
        mViewManager.setLockDisabled(view, value == null ? false : (boolean) value);
        break;
      case "componentType":
        // intValue truncates toward zero, so a componentType of 2.7 becomes 2 and -1.5 becomes -1.
        mViewManager.setComponentType(view, value == null ? 0 : ((Double) value).intValue());
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
}
