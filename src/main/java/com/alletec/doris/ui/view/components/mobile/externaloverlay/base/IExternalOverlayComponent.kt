package com.alletec.doris.ui.view.components.mobile.externaloverlay.base

import com.alletec.doris.ui.view.overlay.base.BaseOverlay

/**
 * Hosts an external overlay (side or expanded) over the player.
 * Every member has an empty default, so implementers override only what they need.
 */
interface IExternalOverlayComponent {
    interface Input {
        fun setOverlayView(overlayView: BaseOverlay?) {}
        fun hideImmediately() {}
    }

    interface Output {
        fun onClose(closedByUser: Boolean) {}
    }
}
