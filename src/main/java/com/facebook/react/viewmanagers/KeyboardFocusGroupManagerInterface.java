/*
 * Lists the three prop setters KeyboardFocusGroupManager implements; each takes the view and a
 * value that may be null, which implementations must accept.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface KeyboardFocusGroupManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setGroupIdentifier(T view, @Nullable String value);
  void setOrderGroup(T view, @Nullable String value);
  void setTintColor(T view, @Nullable Integer value);
}
