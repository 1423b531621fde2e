/*
 * Wraps a VR bottom view in the shared bottom-bar component, forwarding an optional embedded view
 * group to it at construction and on later calls.
 */
package com.alletec.doris.ui.view.components.vr.playlist

import android.view.ViewGroup

import com.alletec.doris.ui.view.components.shared.playlist.base.BaseBottomViewComponent

class VrBottomViewComponent(view: VrBottomView, embeddedView: ViewGroup?) :
    BaseBottomViewComponent<VrBottomView>(view) {
    init {
        setEmbeddedView(embeddedView)
    }

    override fun setEmbeddedView(viewGroup: ViewGroup?) {
        view?.setEmbeddedView(viewGroup)
    }
}
