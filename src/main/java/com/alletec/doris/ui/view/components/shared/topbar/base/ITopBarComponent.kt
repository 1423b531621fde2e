package com.alletec.doris.ui.view.components.shared.topbar.base

import com.alletec.doris.ui.view.dialog.mobile.MobileChromecastRouteDialog

/**
 * The top bar: title, settings, cast, share and overlay buttons.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ITopBarComponent {
    interface Input {
        fun showChromecastButton(isVisible: Boolean) {}
        fun showChromecastDialog(dialog: MobileChromecastRouteDialog) {}
    }

    interface Output {
        fun onSettings() {}
        fun onExternalOverlay() {}
        fun onChromecast() {}
        fun onShare() {}
        fun onInfoButton() {}
        fun onAnnotations() {}
        fun onStatsButton() {}
        fun onWatchlistButton() {}
        fun onFavoriteButton() {}
        fun onEpgButton() {}
        fun onVisibilityChanged(isVisible: Boolean) {}
    }
}
