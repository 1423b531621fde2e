/*
 * The methods a grid view manager implements so GalrefenGridViewManagerDelegate can apply the
 * nullable gridData map and run the scrollToNow and scrollToDate commands.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface GalrefenGridViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setGridData(T view, @Nullable ReadableMap value);
  void scrollToNow(T view);
  void scrollToDate(T view, double date);
}
