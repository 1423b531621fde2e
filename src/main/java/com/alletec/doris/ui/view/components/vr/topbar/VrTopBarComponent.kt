/*
 * Forwards each VR top bar button tap to the shared output as an event. A tap on trackButton is
 * reported as onSettings, not as a track event.
 */
package com.alletec.doris.ui.view.components.vr.topbar

import com.alletec.doris.ui.view.components.shared.topbar.base.BaseTopBarComponent

class VrTopBarComponent(view: VrTopBarView?) : BaseTopBarComponent<VrTopBarView>(view) {
    
    /**
     * A listener is attached only when the view and that button are non-null. A missing button
     * gets no handler.
     */
    init {
        view?.annotationsButton?.setOnClickListener { output.onAnnotations() }
        view?.statsButton?.setOnClickListener { output.onStatsButton() }
        view?.trackButton?.setOnClickListener { output.onSettings() }
        view?.watchlistButton?.setOnClickListener { output.onWatchlistButton() }
        view?.favoriteButton?.setOnClickListener { output.onFavoriteButton() }
        view?.infoButton?.setOnClickListener { output.onInfoButton() }
        view?.epgButton?.setOnClickListener { output.onEpgButton() }
    }
    
    override fun requestFocus() {
        view.requestFocus()
    }
}
