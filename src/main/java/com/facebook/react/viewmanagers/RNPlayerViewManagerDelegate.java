/*
 * Routes two string config props and six playback commands from JavaScript to a player view
 * manager. Props it does not know go to the base delegate, and commands it does not know are
 * ignored.
 */
package com.facebook.react.viewmanagers;

import android.view.View;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;
import com.facebook.react.uimanager.LayoutShadowNode;

public class RNPlayerViewManagerDelegate<T extends View, U extends BaseViewManager<T, ? extends LayoutShadowNode> & RNPlayerViewManagerInterface<T>> extends BaseViewManagerDelegate<T, U> {
  public RNPlayerViewManagerDelegate(U viewManager) {
    super(viewManager);
  }
  @Override
  public void setProperty(T view, String propName, @Nullable Object value) {
    switch (propName) {
      case "viewConfig":
        mViewManager.setViewConfig(view, value == null ? null : (String) value);
        break;
      case "playerConfig":
        mViewManager.setPlayerConfig(view, value == null ? null : (String) value);
        break;
      default:
        super.setProperty(view, propName, value);
    }
  }
  @Override
  public void receiveCommand(T view, String commandName, @Nullable ReadableArray args) {
    // The seek and load commands read their single argument as a String at index 0 of args, while
    // unload, pause and play never touch args.
    switch (commandName) {
      case "seekToPosition":
        mViewManager.seekToPosition(view, args.getString(0));
        break;
      case "seekToTimestamp":
        mViewManager.seekToTimestamp(view, args.getString(0));
        break;
      case "unload":
        mViewManager.unload(view);
        break;
      case "load":
        // load takes its source from position 0 of args, so the caller must send it as the first
        // command argument.
        mViewManager.load(view, args.getString(0));
        break;
      case "pause":
        mViewManager.pause(view);
        break;
      case "play":
        mViewManager.play(view);
        break;
    }
  }
}
