/*
 * The contract for the cast button manager: one setter for the config prop, which may be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNCastButtonViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setConfig(T view, @Nullable String value);
}
