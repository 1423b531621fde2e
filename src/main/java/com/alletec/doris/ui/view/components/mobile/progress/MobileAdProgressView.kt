/*
 * Shows an ad's own progress as a bar from 0 to 1000 and, when enabled, the seconds left in the
 * whole break and a skip text. Each DorisAdProgress update recomputes all three. The skip decision
 * also reads the playing ad's skip offset from the view model. clear() resets the bar and hides
 * both texts.
 */
package com.alletec.doris.ui.view.components.mobile.progress

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alletec.doris.entity.DorisAdProgress
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import java.util.Locale
import kotlin.math.ceil

/**
 * The small players' ad progress: a line along the bottom for the ad playing, and, when enabled,
 * the seconds left in the break ([hasAdCountDown]) and a skip text once the ad may be skipped
 * ([hasSkip]).
 */
class MobileAdProgressView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    /**
     * Both flags are read on every update, so a change takes effect at the next updateAdProgress
     * call.
     */
    var hasSkip: Boolean = false
    var hasAdCountDown: Boolean = false
    var onSkipClicked: (() -> Unit)? = null

    lateinit var progressBar: ProgressBar
        private set
    lateinit var countDownText: TextView
        private set
    lateinit var skipText: TextView
        private set

    override fun init() {
        // A max of 1000 lets the bar show tenths of a percent, and updateAdProgress scales to this
        // same range.
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 1000 }
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(3)).apply {
            addRule(ALIGN_PARENT_BOTTOM)
        })
        countDownText = TextView(context).apply { visibility = GONE }
        addView(countDownText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(ALIGN_PARENT_START)
            setMargins(dpToPx(8), 0, 0, dpToPx(8))
        })
        skipText = TextView(context).apply {
            visibility = GONE
            gravity = Gravity.CENTER
            setOnClickListener { onSkipClicked?.invoke() }
        }
        addView(skipText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_BOTTOM)
            addRule(ALIGN_PARENT_END)
            setMargins(0, 0, dpToPx(8), dpToPx(8))
        })
    }

    fun updateAdProgress(progress: DorisAdProgress) {
        // Example: position 7500 ms of a 30000 ms ad gives 7500 * 1000 / 30000 = 250. A zero or
        // negative duration shows an empty bar.
        progressBar.progress = if (progress.durationMs > 0) {
            (progress.positionMs * 1000 / progress.durationMs).toInt().coerceIn(0, 1000)
        } else {
            0
        }
        if (hasAdCountDown && progress.breakDurationMs > 0) {
            // Rounded up, so part of a second still counts. A 45000 ms break at 12300 ms leaves
            // 32700 ms, shown as 33. Past the end it stops at 0.
            val leftSeconds = ceil((progress.breakDurationMs - progress.breakPositionMs).coerceAtLeast(0) / 1000.0).toInt()
            countDownText.text = String.format(Locale.ROOT, "%d%s", leftSeconds, translation["seconds"])
            countDownText.visibility = VISIBLE
        }
        // With no overlay info the offset is -1, which canSkip rejects, so the skip text stays
        // hidden.
        val skipOffsetMs = viewModel.adsStateViewModel.playingAdInfo?.overlayInfo?.skipOffsetMs ?: -1L
        val canSkip = hasSkip && skipOffsetMs >= 0 && progress.positionMs >= skipOffsetMs
        skipText.text = translation["skipAd"]
        skipText.visibility = if (canSkip) VISIBLE else GONE
    }

    fun clear() {
        progressBar.progress = 0
        countDownText.visibility = GONE
        skipText.visibility = GONE
    }
}
