package com.alletec.doris.ui.view.components.mobile.overlay

import com.alletec.doris.ui.view.overlay.base.IOverlayContentView

/** Makes the content views of an external overlay: its side panel and its bottom panel. */
interface OverlayViewFactory {
    fun getSideView(): IOverlayContentView?

    fun getBottomView(): IOverlayContentView?
}
