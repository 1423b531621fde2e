/*
 * Wires each button of a TV top-bar view to its matching output callback when the component is
 * created; with a null view, no listener is attached.
 */
package com.alletec.doris.ui.view.components.tv.topbar

import com.alletec.doris.ui.view.components.shared.topbar.base.BaseTopBarComponent

class TvTopBarComponent(view: TvTopBarView?) :
        BaseTopBarComponent<TvTopBarView>(view) {

    init {
        view?.annotationsButton?.setOnClickListener { output.onAnnotations() }
        view?.statsButton?.setOnClickListener { output.onStatsButton() }
        // The track button reports onSettings, not a track-specific callback.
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
