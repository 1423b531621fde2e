/*
 * Wraps the controls gradient overlay view in a component, adding no behavior.
 */
package com.alletec.doris.ui.view.components.mobile.overlay

import com.alletec.doris.ui.view.components.shared.base.BaseComponent

class MobileControlsOverlayComponent(view: MobileControlsOverlayView) :
    BaseComponent<MobileControlsOverlayView>(view)
