package com.alletec.doris.ui.view.components.shared.base;

import android.view.KeyEvent;

/** Receives the key events a component's view gets; returns true when it handled one. */
public interface IBaseComponentKeyEventOutput {
    boolean dispatchKeyEvent(KeyEvent event);
}
