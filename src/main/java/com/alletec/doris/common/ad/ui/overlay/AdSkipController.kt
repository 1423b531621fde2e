package com.alletec.doris.common.ad.ui.overlay

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.R
import java.util.Locale

/**
 * Shows "Skip ad in Ns" until the ad's skip offset is reached, then the skip button. An ad with a
 * negative skip offset cannot be skipped and shows neither.
 */
internal class AdSkipController(
    private val context: Context,
    private val skipCountdownTextView: TextView,
    private val skipButtonTextView: TextView,
    private var adGlobalSettings: AdGlobalSettings,
    onSkipClicked: (View) -> Unit,
) {
    private var skippable = false
    private var enabled = true
    private var sequence = -1

    init {
        skipButtonTextView.setOnClickListener {
            // A click is taken only once the offset is reached, and only once per ad.
            if (skippable && enabled) onSkipClicked(it)
        }
    }

    fun onSettingsChanged(adGlobalSettings: AdGlobalSettings) {
        this.adGlobalSettings = adGlobalSettings
    }

    fun render(state: AdProgressState) {
        if (state.sequence != sequence) {
            // A new ad can be skipped again.
            sequence = state.sequence
            enabled = true
        }
        if (adGlobalSettings.hideAdUiElements || state.skipOffsetMs < 0) {
            hide()
            return
        }
        val remainingMs = state.skipOffsetMs - state.adPositionMs
        skippable = remainingMs <= 0
        if (skippable) {
            skipCountdownTextView.visibility = View.GONE
            skipButtonTextView.text = adGlobalSettings.adLabels.skipLabel ?: context.getString(R.string.doris_ad_skip)
            skipButtonTextView.isEnabled = enabled
            skipButtonTextView.visibility = View.VISIBLE
        } else {
            skipButtonTextView.visibility = View.GONE
            val seconds = (remainingMs + 999) / 1000
            val label = adGlobalSettings.adLabels.skipCountDownLabel ?: context.getString(R.string.doris_ad_skip_in)
            skipCountdownTextView.text = String.format(Locale.ROOT, "%s %ds", label, seconds)
            skipCountdownTextView.visibility = View.VISIBLE
        }
    }

    fun enable(enabled: Boolean) {
        this.enabled = enabled
        skipButtonTextView.isEnabled = enabled
    }

    /** Also called when a break ends: the next break's first ad can be skipped again. */
    fun hide() {
        skippable = false
        sequence = -1
        skipCountdownTextView.visibility = View.GONE
        skipButtonTextView.visibility = View.GONE
    }
}
