/*
 * The methods a player view manager implements for RNPlayerViewManagerDelegate: six commands,
 * three taking one String and three taking none, plus two setters for config props that may be
 * null.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNPlayerViewManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void seekToPosition(T view, String position);
  void seekToTimestamp(T view, String timestamp);
  void unload(T view);
  void load(T view, String url);
  void pause(T view);
  void play(T view);
  void setViewConfig(T view, @Nullable String value);
  void setPlayerConfig(T view, @Nullable String value);
}
