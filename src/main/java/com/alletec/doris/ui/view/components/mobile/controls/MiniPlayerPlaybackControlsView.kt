/*
 * Builds the mini player's playback controls in code rather than from a layout: a 32 dp play/pause
 * button in the center, and 36 dp rewind and forward seek buttons pinned to the bottom start and
 * end corners. Each seek button sits in its own FrameLayout above a small seconds label drawn by
 * CenteredTextView. The seek-seconds overlay has no counterpart here, so its views are null and
 * showing or hiding it does nothing.
 */
package com.alletec.doris.ui.view.components.mobile.controls

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.view.setPadding
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToFloatPx
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.getColorStateListCompat

class MiniPlayerPlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) :
    MobilePlaybackControlsView(parent, viewModel) {
    companion object {
        private const val SEEK_BUTTON_SIZE_DP = 36F
        private const val SEEK_BUTTON_PADDING_DP = 0F
    }

    override var forwardButton: ImageView? = null
    override var textForwardSeconds: TextView? = null
    override lateinit var playButton: ImageView
    override lateinit var rewindButton: ImageView
    override lateinit var textRewindSeconds: TextView
    override val seekSecondsContainer: View?
        get() = null
    override val textSeekSeconds: TextView?
        get() = null
    override val textSeekSecondsSuffix: TextView?
        get() = null

    /**
     * updateSeekButtons runs last, after every button and label is assigned; the lateinit ones
     * would throw if read earlier.
     */
    override fun init() {
        initPlayButton()
        initRewindButton()
        initForwardButton()
        updateSeekButtons(viewModel.mediaViewModel.videoType)
    }

    private fun initRewindButton() {
        rewindButton = createSeekButton(R.drawable.ic_rewind_selector)

        // The label is nudged 1 dp toward the start and 0.75 dp down; translation moves only the
        // drawing, not the layout.
        textRewindSeconds = createDynamicSecondsTextView(dpToFloatPx(-1f), dpToFloatPx(0.75f))

        val layout = FrameLayout(context)
        // Neither child gets layout params, so both fill the 36 dp frame; the label is added first
        // and is drawn beneath the button.
        layout.addView(textRewindSeconds)
        layout.addView(rewindButton)

        // The frame is 36 dp square, 2 dp in from the start edge and 6 dp above the bottom.
        val layoutParams = RelativeLayout.LayoutParams(dpToPx(SEEK_BUTTON_SIZE_DP), dpToPx(SEEK_BUTTON_SIZE_DP)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_START)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            marginStart = dpToPx(2f)
            bottomMargin = dpToPx(6f)
        }

        addView(layout, layoutParams)
    }

    private fun initForwardButton() {
        forwardButton = createSeekButton(R.drawable.ic_forward_selector)

        // Mirrors the rewind label, but nudged 1 dp toward the end instead.
        textForwardSeconds = createDynamicSecondsTextView(dpToFloatPx(1f), dpToFloatPx(0.75f))

        val layout = FrameLayout(context)
        layout.addView(textForwardSeconds)
        layout.addView(forwardButton)

        val layoutParams = RelativeLayout.LayoutParams(dpToPx(SEEK_BUTTON_SIZE_DP), dpToPx(SEEK_BUTTON_SIZE_DP)).apply {
            addRule(RelativeLayout.ALIGN_PARENT_END)
            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            marginEnd = dpToPx(2f)
            bottomMargin = dpToPx(6f)
        }

        addView(layout, layoutParams)
    }

    /**
     * The label starts with no text, so CenteredTextView falls back to the normal draw until text
     * is set.
     */
    private fun createDynamicSecondsTextView(xOffset: Float = 0f, yOffset: Float = 0f): TextView {
        return CenteredTextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 8f
            setTextColor(getColorStateListCompat(R.color.ic_controls_text_color_selector))
            translationX = xOffset
            translationY = yOffset
            setGalrefenFont()
        }
    }

    private fun createSeekButton(@DrawableRes imageRes: Int): ImageButton {
        return ImageButton(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundResource(R.drawable.bg_button_selector)
            setImageResource(imageRes)

            // Zero padding lets FIT_CENTER scale the icon to the full 36 dp frame.
            setPadding(dpToPx(SEEK_BUTTON_PADDING_DP))
        }
    }

    private fun initPlayButton() {
        playButton = ImageButton(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            // The button starts in the pause state, with icon and spoken label set together.
            setImageResource(R.drawable.ic_pause)
            contentDescription = translation["ttsPause"]
            setBackgroundResource(R.drawable.bg_play_button_selector)
            // With 8 dp padding on each side, the icon gets 16 dp of the button's 32 dp.
            setPadding(dpToPx(8f))
        }

        val params = RelativeLayout.LayoutParams(dpToPx(32f), dpToPx(32f)).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }

        addView(playButton, params)
    }

    override fun showSeekSeconds(milliseconds: Long) {
        // no-op for miniplayer
    }

    override fun hideSeekSeconds() {
        // no-op for miniplayer
    }
}
