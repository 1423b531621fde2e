package com.alletec.doris.common.ad.ui.overlay

import android.view.View
import android.widget.TextView
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.format.AdCountDownLabelFormatter

/** Writes the ad countdown label ("Ad 1 of 3 · 0:25") from the label template and formatters. */
internal class AdCounterController(
    private val counter: TextView,
    adGlobalSettings: AdGlobalSettings,
) {
    private var adGlobalSettings: AdGlobalSettings = adGlobalSettings
    private var formatter: AdCountDownLabelFormatter = formatterOf(adGlobalSettings)

    fun onSettingsChanged(adGlobalSettings: AdGlobalSettings) {
        this.adGlobalSettings = adGlobalSettings
        formatter = formatterOf(adGlobalSettings)
    }

    /**
     * On live streams a break can be cut short or run on, so the break fields follow the current ad
     * instead of the planned break duration.
     */
    fun render(state: AdProgressState, isLive: Boolean) {
        if (adGlobalSettings.hideAdUiElements) {
            hide()
            return
        }
        val text = formatter.format(
            adPositionMs = state.adPositionMs,
            adDurationMs = state.adDurationMs,
            breakPositionMs = state.breakPositionMs,
            breakDurationMs = if (isLive) 0 else state.breakDurationMs,
            adIndex = state.sequence,
            adCount = state.adCount,
        )
        counter.text = text
        counter.contentDescription = text
        counter.visibility = View.VISIBLE
    }

    fun hide() {
        counter.visibility = View.GONE
    }

    private fun formatterOf(settings: AdGlobalSettings): AdCountDownLabelFormatter =
        settings.adCountDownTimeFormatters.formatterFor(settings.adLabels.adCountDownLabel)
}
