/*
 * Wraps a ControlsOverlayView in the base component so it fits the overlay slot.
 */
package com.alletec.doris.ui.view.components.shared.overlay

import com.alletec.doris.ui.view.components.shared.overlay.base.BaseControlsOverlayComponent

class ControlsOverlayComponent(view: ControlsOverlayView) : BaseControlsOverlayComponent<ControlsOverlayView>(view)
