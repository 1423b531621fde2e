/*
 * Passes the gridData map and two scroll commands from JavaScript to a grid view manager. Unknown
 * prop names go to the base delegate, while unknown command names are dropped silently.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class GalrefenGridViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & GalrefenGridViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public GalrefenGridViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "gridData":
        // Unlike the other delegates' props, gridData is cast with no null check. Casting null in
        // Java yields null, which the interface's @Nullable parameter accepts.
        mViewManager.setGridData(view, (ReadableMap) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    switch (commandName) {
      case "scrollToNow":
        mViewManager.scrollToNow(view);
        break;
      case "scrollToDate":
        // scrollToDate expects the date as a number at index 0 of args.
        mViewManager.scrollToDate(view, args.getDouble(0));
        break;
    }
  }
}
