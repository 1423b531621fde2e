/*
 * Binds this property interface to React Native's ReactViewManager; concrete subclasses must
 * implement every declared method.
 */
package com.dallanex;

import com.facebook.react.views.view.ReactViewGroup;
import com.facebook.react.views.view.ReactViewManager;

public abstract class DallaNexViewManagerSpec<T extends ReactViewGroup> extends ReactViewManager
    implements DallaNexViewManagerInterface<T> {
}
