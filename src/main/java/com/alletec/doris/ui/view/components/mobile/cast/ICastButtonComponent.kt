package com.alletec.doris.ui.view.components.mobile.cast

import com.alletec.doris.ui.view.dialog.mobile.MobileChromecastRouteDialog

/**
 * A cast button: shown when cast devices exist; opens the route dialog.
 * Every member has an empty default, so implementers override only what they need.
 */
interface ICastButtonComponent {
    interface Input {
        fun showChromecastButton(isVisible: Boolean) {}
        fun showChromecastDialog(dialog: MobileChromecastRouteDialog) {}
    }

    interface Output {
        fun onChromecast() {}
    }
}
