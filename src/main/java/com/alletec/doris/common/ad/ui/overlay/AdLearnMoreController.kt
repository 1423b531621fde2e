/*
 * Drives the overlay's learn-more TextView. Its text is the settings' label, or the text the view
 * had at construction, and show hides it whenever hideAdUiElements is set.
 */
package com.alletec.doris.common.ad.ui.overlay

import android.view.View
import android.widget.TextView
import com.alletec.doris.common.ad.AdGlobalSettings

/** The "learn more" button that opens the ad's click-through. */
internal class AdLearnMoreController(
    private val learnMoreTextView: TextView,
    adGlobalSettings: AdGlobalSettings,
    onLearnMoreClicked: (View) -> Unit,
) {
    /**
     * This is captured before init overwrites the text, so a later null label restores the
     * original.
     */
    private val defaultLabel: CharSequence = learnMoreTextView.text
    private var adGlobalSettings: AdGlobalSettings = adGlobalSettings

    init {
        learnMoreTextView.setOnClickListener { onLearnMoreClicked(it) }
        onSettingsChanged(adGlobalSettings)
    }

    fun onSettingsChanged(adGlobalSettings: AdGlobalSettings) {
        this.adGlobalSettings = adGlobalSettings
        learnMoreTextView.text = adGlobalSettings.adLabels.learnMoreLabel ?: defaultLabel
    }

    fun show(show: Boolean) {
        // A true argument is still overridden by hideAdUiElements.
        learnMoreTextView.visibility =
            if (show && !adGlobalSettings.hideAdUiElements) View.VISIBLE else View.GONE
    }

    fun hide() {
        learnMoreTextView.visibility = View.GONE
    }
}
