/*
 * Builds the compact minibar playback controls: a horizontal row with a rewind button followed by
 * a play/pause button. Only these two buttons exist, so the forward button and the seek-seconds
 * views are null and the seek-text hooks do nothing. The rewind button is shown only for VOD and
 * is checked again whenever the base class reports a new video type. Each button is a clickable
 * FrameLayout wrapper around an icon that ignores touches.
 */
package com.alletec.doris.ui.view.components.mobile.controls

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.isVisible

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToFloatPx
import com.alletec.doris.utils.dpToPx
import com.alletec.doris.utils.getColorStateListCompat

internal class MinibarPlaybackControlsView(
    parent: ViewGroup,
    viewModel: DorisViewModel
) : MobilePlaybackControlsView(parent, viewModel) {
    /**
     * Horizontal row that both buttons are appended to, rewind first and then play, so rewind sits
     * on the left.
     */
    private lateinit var container: LinearLayout
    
    /**
     * Clickable wrapper that receives taps and carries the spoken label; playButton is only the
     * icon inside it.
     */
    private lateinit var playButtonContainer: ViewGroup
    override lateinit var playButton: ImageView
    override lateinit var rewindButton: FrameLayout
    override lateinit var textRewindSeconds: TextView
    override fun init() {
        container = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = RelativeLayout.CENTER_VERTICAL
        }
        addView(
            container,
            RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        )
        initRewindButton()
        initPlayButton()

        // Runs after the buttons are built, so the rewind step applies to views that already
        // exist.
        updateSeekButtons(viewModel.mediaViewModel.videoType)

        gravity = RelativeLayout.CENTER_VERTICAL

        // Rewind is hidden for every video type other than VOD; onVideoTypeChanged repeats this
        // check later.
        rewindButton.isVisible = viewModel.mediaViewModel.videoType == VideoType.VOD
    }

    private fun initPlayButton() {
        playButtonContainer = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(48F),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            isClickable = true
            isFocusable = true
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            // Starts with the pause label to match the ic_pause icon set below, until
            // onPlayButtonChanged swaps it.
            contentDescription = translation["ttsPause"]
            setBackgroundResource(R.drawable.bg_minibar_button_selector)
        }


        val dimension = dpToPx(20F)
        playButton = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dimension,
                dimension,
                Gravity.CENTER
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            // The icon takes no touches or focus, so taps and keyboard focus land on
            // playButtonContainer, whose listener is set by setPlayButtonClickListener.
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            setImageResource(R.drawable.ic_pause)
        }
        playButtonContainer.addView(playButton)
        container.addView(playButtonContainer)
    }

    override val seekSecondsContainer: View? = null

    override val textForwardSeconds: TextView? = null

    override val textSeekSeconds: TextView? = null

    override val textSeekSecondsSuffix: TextView? = null

    override fun hideSeekSeconds() = Unit

    override fun showSeekSeconds(milliseconds: Long) = Unit

    /**
     * Only the accessibility label changes here: playing reads ttsPause, and paused reads ttsPlay.
     */
    override fun onPlayButtonChanged(isPlaying: Boolean) {
        playButtonContainer.contentDescription =
            if (isPlaying) translation["ttsPause"] else translation["ttsPlay"]
    }

    private fun initRewindButton() {
        textRewindSeconds = CenteredTextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            gravity = Gravity.CENTER
            textSize = 8F
            isClickable = false
            isFocusable = false
            setTextColor(getColorStateListCompat(R.color.ic_controls_text_color_selector))
            // Shifts the label 1 dp left and 0.75 dp down from the centre of the rewind icon.
            translationX = dpToFloatPx(-1F)
            translationY = dpToFloatPx(0.75F)
            setGalrefenFont()
            // Lets the text colour selector follow the pressed and enabled state of rewindButton
            // rather than its own.
            isDuplicateParentStateEnabled = true
        }

        rewindButton = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(48F),
                LinearLayout.LayoutParams.MATCH_PARENT
            )
            isClickable = true
            isFocusable = true
            setBackgroundResource(R.drawable.bg_minibar_button_selector)
            setOnClickListener {
                rewindButton.performClick()
            }
        }
        val dimension = dpToPx(36F)
        val child = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dimension,
                dimension,
                Gravity.CENTER
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            isClickable = false
            isFocusable = false
            isDuplicateParentStateEnabled = true
            setImageResource(R.drawable.ic_rewind_selector)
        }
        rewindButton.addView(child)
        // The label is added after the icon, so it draws on top of it.
        rewindButton.addView(textRewindSeconds)
        container.addView(rewindButton)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        super.onVideoTypeChanged(videoType)
        rewindButton.isVisible = videoType == VideoType.VOD
    }

    /**
     * Holds rewind and play; the minibar has no forward button to include.
     */
    override fun touchableButtons(): Array<View> = listOfNotNull(rewindButton, playButton).toTypedArray()

    /**
     * videoType is not consulted: every type gets a 10000 ms rewind step.
     */
    override fun updateSeekButtons(videoType: VideoType) {
        setRewindButton(10000L)
    }

    override val forwardButton: ImageView? = null

    /**
     * The listener goes on the wrapper, not the icon, because the icon was made non-clickable.
     */
    override fun setPlayButtonClickListener(listener: OnClickListener) {
        playButtonContainer.setOnClickListener(listener)
    }
}
