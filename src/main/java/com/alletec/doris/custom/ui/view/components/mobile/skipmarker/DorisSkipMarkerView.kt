package com.alletec.doris.custom.ui.view.components.mobile.skipmarker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alletec.doris.custom.ui.R
import com.alletec.doris.custom.ui.entity.marker.SkipMarker
import com.alletec.doris.custom.ui.entity.marker.WatchFromStartMarker
import com.alletec.doris.custom.ui.view.components.common.base.BaseView
import com.alletec.doris.custom.ui.view.components.common.skipmarker.base.ISkipMarkerComponent
import com.alletec.doris.custom.ui.view.viewmodels.DorisViewModel

internal class DorisSkipMarkerView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : BaseView<DorisViewModel>(parent, viewModel) {
    var skipButton: TextView? = null
    var output: ISkipMarkerComponent.Output? = null
    /**
     * Holds a WatchFromStartMarker, a SkipMarker or null. It drives both the button text and what
     * a tap does.
     */
    private var activeMarker: Any? = null

    private val skipMarkers: List<SkipMarker>?
        get() = viewModel?.metadataViewModel?.skipMarkers

    private val watchFromStartMarker: WatchFromStartMarker?
        get() = viewModel?.metadataViewModel?.watchFromStartMarker

    private val isWatchFromStartMarkerEnabled: Boolean
        get() = viewModel?.togglesViewModel?.isWatchFromStartMarkerEnabled == true

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_skip_marker, this)
        skipButton = findViewById(R.id.skipMarkTextView)
        skipButton?.visibility = GONE

        skipButton?.setOnClickListener {
            activeMarker?.let {
                when (it) {
                    is WatchFromStartMarker -> {
                        // Flagging it as shown keeps updatePosition from offering Watch From Start
                        // again after the tap.
                        it.hasShown = true
                        output?.onWatchFromStartMarkerTap()
                    }

                    is SkipMarker -> {
                        output?.onSkipMarkerTap(it)
                    }
                }
            }
            // Hidden at once, without the fade. activeMarker is kept, so the same marker won't
            // bring the button back.
            skipButton?.visibility = GONE
        }
    }

    /**
     * Updates the skip marker state based on current playback position.
     * Determines which marker (Watch From Start > Skip Marker) should be active and displays it.
     */
    fun updatePosition(currentPosition: Long) {
        // Check Watch From Start (highest priority)
        val wfs = watchFromStartMarker
            ?.takeIf { !it.hasShown && isWatchFromStartMarkerEnabled }
            ?.takeIf { currentPosition < it.endTimeMs && it.startTimeMs <= currentPosition }

        // If no WFS, check regular skip markers
        val activeSkipMarker = if (wfs == null) {
            // Windows are half-open, [startTimeMs, endTimeMs). With overlapping windows, the first
            // marker in list order wins.
            skipMarkers?.find {
                currentPosition < it.endTimeMs && it.startTimeMs <= currentPosition
            }
        } else {
            null
        }

        setActiveMarker(wfs ?: activeSkipMarker)
    }

    /**
     * Updates the active marker state and UI display.
     * Handles transitions between different markers with appropriate animations.
     */
    private fun setActiveMarker(marker: Any?) {
        val skipBtn = skipButton ?: return

        // Equal markers return early, so repeated position ticks inside one marker's window don't
        // re-animate or re-notify. After a tap hides the button, it stays hidden until a different
        // marker (or null) becomes active.
        if (marker == activeMarker) return

        // Mark previous WatchFromStart as shown
        if (activeMarker is WatchFromStartMarker) {
            (activeMarker as WatchFromStartMarker).hasShown = true
        }

        // Any outgoing Watch From Start marker has already been flagged as shown, so it won't be
        // offered again once its window is left.
        activeMarker = marker

        when {
            marker == null -> {
                // A false callback is only sent when the button is visible, so ticks with no
                // marker don't send repeated false callbacks.
                if (skipBtn.visibility == VISIBLE) {
                    output?.onSkipMarkerActive(false)
                    hideWithAnimation(skipBtn)
                }
            }

            // When switching markers while visible, the old text fades out before the new text is
            // set and faded in. The true callback fires after that, not before.
            skipBtn.visibility == VISIBLE -> {
                hideWithAnimation(skipBtn) {
                    skipBtn.text = getButtonText()
                    showWithAnimation(skipBtn)
                    output?.onSkipMarkerActive(true)
                }
            }

            else -> {
                skipBtn.text = getButtonText()
                showWithAnimation(skipBtn)
                output?.onSkipMarkerActive(true)
            }
        }
    }

    /**
     * Gets the appropriate button text for the active marker.
     */
    private fun getButtonText(marker: Any? = activeMarker) = when (marker) {
        is SkipMarker -> getText(marker)
        is WatchFromStartMarker -> translation["watchFromStart"]
        else -> null
    }

    /**
     * Gets the text string for skip marker button based on marker type.
     */
    private fun getText(skipMarker: SkipMarker) = when (skipMarker.skipMarkerType) {
        SkipMarker.Type.INTRO -> translation["skipIntro"]
        SkipMarker.Type.CREDITS -> translation["skipCredits"]
    }

    /**
     * Hides the view with a fade-out animation.
     */
    private fun hideWithAnimation(view: View, onEnd: (() -> Unit)? = null) {
        view.animate()
            .alpha(0f)
            .setDuration(300)
            .withEndAction {
                view.visibility = GONE
                // Alpha is reset to 1 so a later plain VISIBLE doesn't leave the view fully
                // transparent.
                view.alpha = 1f
                onEnd?.invoke()
            }
            .start()
    }

    /**
     * Shows the view with a fade-in animation.
     */
    private fun showWithAnimation(view: View) {
        // Alpha is set to 0 before VISIBLE, so the button doesn't flash at full opacity before
        // fading in.
        view.alpha = 0f
        view.visibility = VISIBLE
        view.animate()
            .alpha(1f)
            .setDuration(300)
            .start()
    }
}
