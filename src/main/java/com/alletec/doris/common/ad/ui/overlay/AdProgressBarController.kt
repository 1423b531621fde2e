/*
 * Keeps the ad progress bar in step with settings and playback. The colours are set at
 * construction and again on each settings change. render hands the ad and break positions and
 * durations to the seek bar scope, and the bar draws whatever span the scope resolves.
 */
package com.alletec.doris.common.ad.ui.overlay

import android.view.View
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.ui.AdMarkLinearProgressIndicator

/** Drives the ad progress bar: its colours and the span the seek bar scope picks. */
internal class AdProgressBarController(
    private val progressBar: AdMarkLinearProgressIndicator,
    private var adGlobalSettings: AdGlobalSettings,
) {
    init {
        onSettingsChanged(adGlobalSettings)
    }

    fun onSettingsChanged(adGlobalSettings: AdGlobalSettings) {
        this.adGlobalSettings = adGlobalSettings
        // The played part takes the ad colour, and the rest takes the fixed unplayed colour.
        progressBar.setProgressColor(adGlobalSettings.adColor, AdGlobalSettings.UNPLAYED_COLOR)
    }

    fun render(state: AdProgressState) {
        // Hiding the ad UI wins over any seek bar scope.
        if (adGlobalSettings.hideAdUiElements) {
            hide()
            return
        }
        // OFF resolves to null, which hides the bar.
        progressBar.renderBar(
            adGlobalSettings.adSeekBarScope.resolve(
                state.adPositionMs,
                state.adDurationMs,
                state.breakPositionMs,
                state.breakDurationMs,
            ),
        )
    }

    fun hide() {
        // The progress animation is cancelled before the bar is hidden.
        progressBar.cancelProgressAnimation()
        progressBar.visibility = View.GONE
    }
}
