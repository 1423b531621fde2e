/*
 * Renders the skip-ad label. Until the playing ad's skip offset is reached it shows a countdown;
 * after that it shows the skip text and accepts clicks. Positions are rounded to whole seconds
 * before they are compared.
 */
package com.alletec.doris.ui.view.components.mobile.ads

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.utils.dpToPx

import java.util.Locale

import kotlin.math.roundToLong

@SuppressLint("ViewConstructor")
internal class MobileSkipAdView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private lateinit var skipTextView: TextView
    private var skipEnabled: Boolean = false
    private var currentPosition: Long = 0L
    var onSkipClicked: (() -> Unit)? = null

    override fun init() {
        skipTextView = TextView(context)
        initSkipTextView()

        // Seeds the label from progress already known, so it is not empty until the first update
        // arrives.
        val adProgress = viewModel.adsStateViewModel.adProgress
        if (adProgress != null) {
            updatePosition(adProgress.adProgress)
        }
    }

    fun updatePosition(currentPosition: Long) {
        this.currentPosition = currentPosition
        updateSkipTextView(currentPosition)
    }

    private fun updateSkipTextView(currentPosition: Long) {
        val skipOffsetMs = viewModel.adsStateViewModel.playingAdInfo
            ?.overlayInfo
            ?.skipOffsetMs ?: -1L

        // Rounds to the nearest whole second, for example 4600 ms becomes 4.6, then 5, then 5000.
        val position = (currentPosition / 1000.0).roundToLong() * 1000

        // With no overlay info or skip offset the value falls back to -1, so the text is blanked
        // and skipping is disabled; visibility is left unchanged.
        if (skipOffsetMs < 0) {
            skipTextView.text = ""
            skipEnabled = false
        } else if (position < skipOffsetMs) {
            // Truncates toward zero: an offset of 7500 at position 5000 gives 2.5, which shows as
            // 2s.
            val timeLeftSeconds = ((skipOffsetMs - position) / 1000.0).toInt()
            skipTextView.text = String.format(
                Locale.ROOT,
                "%s %ds",
                translation["skipAdIn"],
                timeLeftSeconds,
            )
            skipTextView.visibility = View.VISIBLE
            skipEnabled = false
        } else {
            skipTextView.text = translation["skipAd"]
            skipTextView.visibility = View.VISIBLE
            skipEnabled = true
        }
    }

    private fun initSkipTextView() {
        skipTextView.apply {
            textAlignment = TEXT_ALIGNMENT_CENTER
            textSize = FONT_SIZE
            setTextColor(Color.WHITE)
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            setPadding(dpToPx(8), 0, dpToPx(8), 0)
            setGalrefenFont()
            gravity = Gravity.CENTER
            setOnClickListener {
                // Clicks during the countdown, or when there is no offset, are ignored.
                if (skipEnabled) onSkipClicked?.invoke()
            }
        }

        val params = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).apply {
            // The label spans the parent's full height and sits at the start edge, which follows
            // layout direction.
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        addView(skipTextView, params)
    }

    companion object {
        private const val FONT_SIZE = 12f
    }
}
