/*
 * Inflates the TV top bar and shows or hides each optional button from the toggles view model.
 * init inflates layoutRes, looks up the seven buttons and applies the toggles once. Every toggles
 * change applies them again through updateButtons. findViewById returns null for an id missing
 * from the inflated layout, for example one that a subclass supplies through layoutRes. Every use
 * is null-safe, so a missing button is skipped.
 */
package com.alletec.doris.ui.view.components.tv.topbar

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The TV top bar: a row of icon buttons (information, tracks, annotations, EPG, stats, favourite,
 * watchlist). Which of them show follows the toggles; the track button always shows.
 */
@SuppressLint("ViewConstructor")
open class TvTopBarView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    /** The layout inflated in init(), which runs in BaseView's constructor: a getter, not a stored value. */
    protected open val layoutRes: Int
        get() = R.layout.component_top_bar

    /**
     * These can be read from outside but are assigned only in init.
     */
    var infoButton: View? = null
        private set
    var trackButton: View? = null
        private set
    var annotationsButton: View? = null
        private set
    var epgButton: View? = null
        private set
    var statsButton: View? = null
        private set
    var favoriteButton: View? = null
        private set
    var watchlistButton: View? = null
        private set

    override fun init() {
        LayoutInflater.from(context).inflate(layoutRes, this, true)
        infoButton = findViewById(R.id.infoButton)
        trackButton = findViewById(R.id.trackButton)
        annotationsButton = findViewById(R.id.annotationsButton)
        epgButton = findViewById(R.id.epgButton)
        statsButton = findViewById(R.id.statsButton)
        favoriteButton = findViewById(R.id.favoriteButton)
        watchlistButton = findViewById(R.id.watchlistButton)
        updateButtons()
    }

    /**
     * forceNotifyStateChange is ignored: the buttons are always recomputed from the full toggles
     * state.
     */
    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        updateButtons()
    }

    /**
     * trackButton is not touched here, so it keeps the visibility its layout gives it.
     */
    private fun updateButtons() {
        val toggles = viewModel.togglesViewModel
        infoButton?.visibility = if (toggles.isInfoButtonVisible) VISIBLE else GONE
        annotationsButton?.visibility = if (toggles.isAnnotationsButtonVisible) VISIBLE else GONE
        epgButton?.visibility = if (toggles.isEpgButtonVisible) VISIBLE else GONE
        statsButton?.visibility = if (toggles.isStatsButtonVisible) VISIBLE else GONE
        favoriteButton?.visibility = if (toggles.isFavouriteButtonVisible) VISIBLE else GONE
        // Selection follows isFavourite separately from visibility, so it is set even while the
        // button is gone.
        favoriteButton?.isSelected = toggles.isFavourite
        watchlistButton?.visibility = if (toggles.isWatchlistButtonVisible) VISIBLE else GONE
    }
}
