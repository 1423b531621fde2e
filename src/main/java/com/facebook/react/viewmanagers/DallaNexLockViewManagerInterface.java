/*
 * Declares the prop setters that a view manager for the DallaNexLock component implements, each
 * taking the view and the new value.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface DallaNexLockViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setForceLock(T view, boolean value);
  void setLockDisabled(T view, boolean value);
  void setComponentType(T view, int value);
}
