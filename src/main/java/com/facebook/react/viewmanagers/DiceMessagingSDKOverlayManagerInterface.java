/*
 * The contract the overlay delegate calls into: one setter for the overlay prop, whose value may
 * be null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface DiceMessagingSDKOverlayManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setOverlay(T view, @Nullable String value);
}
