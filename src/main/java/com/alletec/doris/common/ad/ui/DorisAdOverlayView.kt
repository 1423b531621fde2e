/*
 * A ConstraintLayout overlay for ads that inflates its layout, adds an ad choices view and a
 * progress bar, and hands each view to its own controller. Public calls mostly post to the view's
 * message queue and then fan out to the controllers, so updates run in order on the UI thread.
 * AdOverlayMode gates features: skip, ad choices and learn more are only shown in SSAI mode, while
 * progress and the counter render in every mode. Visibility depends on both isOverlayEnabled and
 * the picture-in-picture flag. setAdTimings must come before updateAdsProgress, because the ad
 * position is derived from the stored duration.
 */
package com.alletec.doris.common.ad.ui

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.R
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.common.ad.ui.overlay.AdChoicesController
import com.alletec.doris.common.ad.ui.overlay.AdCounterController
import com.alletec.doris.common.ad.ui.overlay.AdLearnMoreController
import com.alletec.doris.common.ad.ui.overlay.AdOverlayLayoutController
import com.alletec.doris.common.ad.ui.overlay.AdProgressBarController
import com.alletec.doris.common.ad.ui.overlay.AdProgressState
import com.alletec.doris.common.ad.ui.overlay.AdSkipController

/**
 * A view for the DORIS ad overlay.
 */
@SuppressLint("ViewConstructor")
class DorisAdOverlayView @JvmOverloads constructor(
    parent: ViewGroup,
    private val adOverlayMode: AdOverlayMode = AdOverlayMode.SSAI,
) : ConstraintLayout(parent.context) {

    /**
     * Skip, learn more and ad choices clicks come from the controllers, and onTouch is only called
     * for ACTION_DOWN.
     */
    interface Listener {
        fun onSkipClick(v: View)
        fun onLearnMoreClick(v: View)
        fun onAdChoicesClick(v: View)
        fun onTouch(v: View, event: MotionEvent)
    }

    /**
     * Controllers receive this first instance at construction; later values reach them only
     * through onSettingsChanged.
     */
    private var adGlobalSettings: AdGlobalSettings = AdGlobalSettings.Builder().build()
    private val progressBarController: AdProgressBarController
    private val counterController: AdCounterController
    private val layoutController: AdOverlayLayoutController
    private val skipController: AdSkipController
    private val learnMoreController: AdLearnMoreController
    private val adChoicesController: AdChoicesController

    private var inPictureInPictureMode: Boolean = false
    /**
     * While false, show does nothing; hide does not check it.
     */
    var isOverlayEnabled: Boolean = false

    /**
     * Current video ad duration (milliseconds).
     */
    private var adDurationMs: Long = 0

    /**
     * Skip offset.
     */
    private var skipOffsetMs: Long = -1

    /**
     * Forwarded to the counter on each progress render.
     */
    private var isLive: Boolean = false

    /**
     * Controller callbacks read this at click time, so a listener set later still receives clicks.
     */
    private var listener: Listener? = null

    init {
        // Starts hidden until show is called.
        isVisible = false

        LayoutInflater.from(context).inflate(R.layout.doris_ad_overlay, this)
        val counterTextView = findViewById<TextView>(R.id.doris_ad_countdown_text)
            .also { it.isClickable = true }
            .also { it.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES }
        val learnMoreTextView = findViewById<TextView>(R.id.doris_ad_learn_more_text)
            .also { it.isVisible = false }
        val skipCountdownTextView = findViewById<TextView>(R.id.doris_ad_skip_countdown_text)
            .also { it.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES }
            .also { it.isClickable = true }
        val skipButtonTextView = findViewById<TextView>(R.id.doris_ad_skip_text)
            .also { it.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES }
        // Created in code rather than inflated, given a fixed id and added with wrapped size.
        val adChoicesView = DorisAdChoicesView(this).apply {
            id = R.id.component_ad_choices
        }.also {
            addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Forced left to right so the bar fills from the left in every locale. It is also hidden
        // from accessibility along with its children.
        val progressBar = AdMarkLinearProgressIndicator(context).apply {
            this.layoutDirection = View.LAYOUT_DIRECTION_LTR
            isClickable = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            isVisible = false
        }.also {
            // Width 0 with start and end tied to the parent makes the bar span the full width at
            // the bottom.
            addView(
                it,
                LayoutParams(
                    0,
                    AdOverlayLayoutController.progressBarHeightPx(context)
                ).apply {
                    bottomToBottom = LayoutParams.PARENT_ID
                    startToStart = LayoutParams.PARENT_ID
                    endToEnd = LayoutParams.PARENT_ID
                }
            )
        }
        // layoutController shares the same progress bar and text views that these controllers
        // update.
        progressBarController = AdProgressBarController(progressBar, adGlobalSettings)
        counterController = AdCounterController(counterTextView, adGlobalSettings)
        layoutController = AdOverlayLayoutController(
            overlay = this,
            progressBar = progressBar,
            counter = counterTextView,
            learnMore = learnMoreTextView,
            skip = skipButtonTextView,
            skipCountdown = skipCountdownTextView,
            overlayMode = adOverlayMode,
        )
        skipController = AdSkipController(
            context = context,
            skipCountdownTextView = skipCountdownTextView,
            skipButtonTextView = skipButtonTextView,
            adGlobalSettings = adGlobalSettings,
            onSkipClicked = { listener?.onSkipClick(it) }
        )
        learnMoreController = AdLearnMoreController(
            learnMoreTextView = learnMoreTextView,
            adGlobalSettings = adGlobalSettings,
            onLearnMoreClicked = { listener?.onLearnMoreClick(it) }
        )
        adChoicesController = AdChoicesController(
            adChoicesView = adChoicesView,
            adGlobalSettings = adGlobalSettings,
            onAdChoicesClicked = { listener?.onAdChoicesClick(it) }
        )
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                listener?.onTouch(v, event)
            }
            // The touch event is not consumed.
            false
        }
        // Layout is applied before the controllers are hidden; the same layout step is repeated on
        // configuration changes.
        layoutController.apply()
        hideControllers()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutController.apply()
    }

    fun setAdGlobalSettings(adGlobalSettings: AdGlobalSettings?) {
        // Null falls back to default settings. The posted block reads the field when it runs, so
        // two quick calls both deliver the latest settings.
        this.adGlobalSettings = adGlobalSettings ?: AdGlobalSettings.Builder().build()
        post {
            progressBarController.onSettingsChanged(this.adGlobalSettings)
            counterController.onSettingsChanged(this.adGlobalSettings)
            skipController.onSettingsChanged(this.adGlobalSettings)
            learnMoreController.onSettingsChanged(this.adGlobalSettings)
            adChoicesController.onSettingsChanged(this.adGlobalSettings)
        }
    }

    fun setIsLive(isLive: Boolean) {
        this.isLive = isLive
    }

    /**
     * Entering picture-in-picture hides the view at once, not posted. Leaving it goes through
     * show, so the overlay must still be enabled to reappear.
     */
    fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {
        this.inPictureInPictureMode = inPictureInPictureMode
        if (inPictureInPictureMode) {
            isVisible = false
        } else {
            show()
        }
    }

    fun show() {
        if (!isOverlayEnabled) return
        if (inPictureInPictureMode) return
        // Checked again when it runs: picture-in-picture may have started since.
        post { if (!inPictureInPictureMode) isVisible = true }
    }

    /**
     * Posted, so it runs after updates already queued. It also hides every controller, unlike the
     * picture-in-picture path, which only hides the view.
     */
    fun hide() {
        post {
            isVisible = false
            hideControllers()
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun showLearnMoreText(show: Boolean) {
        // Outside SSAI mode the learn more text is always told to hide.
        post { learnMoreController.show(show && adOverlayMode == AdOverlayMode.SSAI) }
    }

    /**
     * Sets icon for the ad choices.
     */
    fun setAdChoicesIcon(adChoices: AdvertBreakClip.VastIcon?) {
        post {
            // A null icon or a non-SSAI mode both clear the icon.
            when {
                adChoices == null -> adChoicesController.setIcon(null)
                adOverlayMode == AdOverlayMode.SSAI -> adChoicesController.setIcon(adChoices)
                else -> adChoicesController.setIcon(null)
            }
        }
    }

    /**
     * Configures ad timings before the ad starts
     */
    fun setAdTimings(adDurationMs: Long, skipOffsetMs: Long = -1) {
        // Only stored here. The -1 default is passed unchanged to the controllers in each progress
        // state.
        this.adDurationMs = adDurationMs
        this.skipOffsetMs = skipOffsetMs
    }

    /**
     * Updates the progress UI.
     */
    fun updateAdsProgress(
        sequence: Int,
        adCount: Long,
        remainMs: Long,
        breakPositionMs: Long = 0,
        breakDurationMs: Long = 0,
    ) {
        post {
            // Example: a 30000 ms ad with 12000 ms remaining gives a position of 18000 ms. A
            // remaining time above the duration, such as 31000 ms, would give -1000, which is
            // clamped to 0.
            val progressState = AdProgressState(
                sequence = sequence,
                adCount = adCount.toInt(),
                adPositionMs = (adDurationMs - remainMs).coerceAtLeast(0L),
                adDurationMs = adDurationMs,
                breakPositionMs = breakPositionMs,
                breakDurationMs = breakDurationMs,
                skipOffsetMs = skipOffsetMs
            )
            progressBarController.render(progressState)
            counterController.render(progressState, isLive)
            // Outside SSAI mode only the progress bar and counter render.
            if (adOverlayMode == AdOverlayMode.SSAI) {
                skipController.render(progressState)
                adChoicesController.render(progressState)
            }
        }
    }

    /**
     * Enables or disables the skip button.
     */
    fun enableSkip(enabled: Boolean) {
        // Unlike most calls here, this is applied directly rather than posted, and it is ignored
        // outside SSAI mode.
        if (adOverlayMode == AdOverlayMode.SSAI) skipController.enable(enabled)
    }

    /**
     * Called directly from init and from the posted block in hide.
     */
    private fun hideControllers() {
        progressBarController.hide()
        counterController.hide()
        skipController.hide()
        learnMoreController.hide()
        adChoicesController.hide()
    }
}
