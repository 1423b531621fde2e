package com.alletec.doris.common.ad.ui.overlay

import android.view.View
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.ui.DorisAdChoicesView

/**
 * Shows the ad choices icon while the ad's position is inside the icon's window (offset, for its
 * duration; a zero duration lasts to the ad's end), when the "why this ad" icon is enabled.
 */
internal class AdChoicesController(
    private val adChoicesView: DorisAdChoicesView,
    private var adGlobalSettings: AdGlobalSettings,
    onAdChoicesClicked: (View) -> Unit,
) {
    init {
        adChoicesView.setOnClickListener { onAdChoicesClicked(it) }
    }

    fun onSettingsChanged(adGlobalSettings: AdGlobalSettings) {
        this.adGlobalSettings = adGlobalSettings
    }

    fun setIcon(icon: AdvertBreakClip.VastIcon?) {
        adChoicesView.setIcon(icon)
        if (icon == null) hide()
    }

    fun render(state: AdProgressState) {
        val icon = adChoicesView.icon
        if (icon == null || !adGlobalSettings.isWhyThisAdIconEnabled || adGlobalSettings.hideAdUiElements) {
            hide()
            return
        }
        val inWindow = state.adPositionMs >= icon.offsetMs &&
            (icon.durationMs <= 0 || state.adPositionMs < icon.offsetMs + icon.durationMs)
        adChoicesView.visibility = if (inWindow) View.VISIBLE else View.GONE
    }

    fun hide() {
        adChoicesView.visibility = View.GONE
    }
}
