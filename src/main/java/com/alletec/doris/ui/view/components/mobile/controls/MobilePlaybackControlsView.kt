/*
 * Builds the mobile on-screen playback controls: a play/pause button, rewind and forward buttons
 * with interval labels, and a brief seek-seconds indicator. init inflates the layout, stores each
 * child view in a lateinit field, and labels the seek buttons from the seek intervals for the
 * current video type. onVideoTypeChanged relabels them later. The play icon and its spoken
 * description follow an isPlaying flag that starts true, matching the pause icon set in init.
 * Outside init, methods reach views through open nullable accessors with safe calls, so a subclass
 * can replace or omit any view.
 */
package com.alletec.doris.ui.view.components.mobile.controls

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.DisplayTypeUtils
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.TouchDelegateComposite
import com.alletec.doris.utils.setEnabledRecursively

import kotlin.math.abs

open class MobilePlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(
    parent,
    viewModel,
) {

    private lateinit var _rewindButton: View
    /**
     * A subclass can override this getter to return another view or null. The backing field throws
     * if it is read before init assigns it.
     */
    internal open val rewindButton: View?
        get() = _rewindButton

    private lateinit var _textRewindSeconds: TextView
    internal open val textRewindSeconds: TextView?
        get() = _textRewindSeconds

    private lateinit var _forwardButton: View
    internal open val forwardButton: View?
        get() = _forwardButton

    private lateinit var _textForwardSeconds: TextView
    internal open val textForwardSeconds: TextView?
        get() = _textForwardSeconds

    private lateinit var _playButton: ImageView
    internal open val playButton: ImageView?
        get() = _playButton

    private lateinit var _seekSecondsContainer: View
    internal open val seekSecondsContainer: View?
        get() = _seekSecondsContainer

    private lateinit var _textSeekSeconds: TextView
    internal open val textSeekSeconds: TextView?
        get() = _textSeekSeconds

    private lateinit var _textSeekSecondsSuffix: TextView
    internal open val textSeekSecondsSuffix: TextView?
        get() = _textSeekSecondsSuffix

    /**
     * Looks up the backward and forward intervals for the given video type, then writes each to
     * its button's label and spoken description.
     */
    protected open fun updateSeekButtons(videoType: VideoType) {
        val interval = viewModel.seekBarViewModel.getSeekInterval(videoType)

        setRewindButton(interval.seekBackwardIntervalMs)
        setForwardButton(interval.seekForwardIntervalMs)
    }

    override fun init() {
        LayoutInflater.from(context)
            .inflate(R.layout.component_playback_controls, this)

        _rewindButton = findViewById(R.id.rewind_wrapper)
        _textRewindSeconds = findViewById(R.id.text_rewind)

        _forwardButton = findViewById(R.id.forward_wrapper)
        _textForwardSeconds = findViewById(R.id.text_forward)

        _playButton = findViewById(R.id.button_play)
        // The initial pause icon matches isPlaying starting true, so the first animateToPlayButton
        // call proceeds instead of returning early.
        _playButton.setImageResource(R.drawable.ic_pause)
        _playButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        _playButton.contentDescription = translation.get("ttsPause")

        _seekSecondsContainer = findViewById(R.id.seek_seconds_container)
        _textSeekSeconds = findViewById(R.id.text_seek_seconds)
        _textSeekSeconds.textDirection = View.TEXT_DIRECTION_LTR
        _textSeekSecondsSuffix = findViewById(R.id.text_seek_seconds_suffix)

        updateSeekButtons(viewModel.mediaViewModel.videoType)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        updateSeekButtons(videoType)
    }

    /**
     * Guards both animate methods, so a call for the state already shown returns without
     * restarting the animation or the description.
     */
    private var isPlaying = true
    private var animatedDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Creates a new animated drawable from the resource on every state change, sets it on the play
     * button, starts it, then refreshes the spoken description.
     */
    fun animateToPauseButton() {
        if (isPlaying) return

        isPlaying = true
        animatedDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.ic_play_animatable)
        playButton?.setImageDrawable(animatedDrawable)
        animatedDrawable?.start()
        onPlayButtonChanged(isPlaying)
    }

    fun animateToPlayButton() {
        if (!isPlaying) return

        isPlaying = false
        animatedDrawable = AnimatedVectorDrawableCompat.create(context, R.drawable.ic_pause_animatable)
        playButton?.setImageDrawable(animatedDrawable)
        animatedDrawable?.start()
        onPlayButtonChanged(isPlaying)
    }

    open fun onPlayButtonChanged(isPlaying: Boolean) {
        playButton?.contentDescription = if (isPlaying) translation.get("ttsPause") else translation.get("ttsPlay")
    }

    fun show() {
        // Enlarges the touch areas of whichever buttons touchableButtons returns by 25, then makes
        // the forward controls visible.
        TouchDelegateComposite.increaseHitArea(25, *touchableButtons())
        forwardButton?.visibility = View.VISIBLE
        textForwardSeconds?.visibility = View.VISIBLE
    }

    protected open fun touchableButtons(): Array<View> {
        // listOfNotNull drops any button a subclass returns as null, so only existing views get a
        // larger hit area.
        return listOfNotNull(rewindButton, playButton, forwardButton).toTypedArray()
    }

    open fun showSeekSeconds(milliseconds: Long) {
        val displayType = viewModel.screenStateViewModel.displayType
        // The indicator appears only for regular or max display types. For other types the
        // container keeps whatever visibility it had.
        if (DisplayTypeUtils.isRegularOrMax(displayType)) {
            seekSecondsContainer?.visibility = View.VISIBLE
            // Integer division truncates toward zero and abs removes the sign. For example, -10500
            // ms gives -10 and then 10.
            val seconds = abs((milliseconds / 1000).toInt().toDouble()).toInt()
            val secondsTranslated = translation.get("seconds")

            // In right-to-left layouts the sign follows the number
            if (viewModel.screenStateViewModel.isLayoutDirectionRtl) {
                seekSecondsContainer?.layoutDirection = View.LAYOUT_DIRECTION_RTL
                textSeekSeconds?.text = if (milliseconds < 0) " $seconds-" else " $seconds+"
            } else {
                seekSecondsContainer?.layoutDirection = View.LAYOUT_DIRECTION_LTR
                // The sign comes from milliseconds, not seconds. So -10000 ms shows "-10 " here
                // and " 10-" in RTL, and 0 ms shows "+0 ".
                textSeekSeconds?.text = if (milliseconds < 0) "-$seconds " else "+$seconds "
            }

            textSeekSecondsSuffix?.text = secondsTranslated
        }
    }

    open fun hideSeekSeconds() {
        // Hides after one second. INVISIBLE keeps the container's space in the layout, so the
        // surrounding controls do not shift.
        postDelayed({
            seekSecondsContainer?.visibility = View.INVISIBLE
        }, 1000)
    }

    /**
     * Disabling also makes the wrapper unclickable and hides it from accessibility services, so
     * neither touch nor a screen reader can trigger it.
     */
    open fun enableRewindButton(enable: Boolean) {
        rewindButton?.setEnabledRecursively(enable)
        textRewindSeconds?.isEnabled = enable
        rewindButton?.isClickable = enable
        rewindButton?.importantForAccessibility = if (enable) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    open fun enableForwardButton(enable: Boolean) {
        forwardButton?.setEnabledRecursively(enable)
        textForwardSeconds?.isEnabled = enable
        forwardButton?.isClickable = enable
        forwardButton?.importantForAccessibility = if (enable) {
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    protected fun setRewindButton(milliseconds: Long) {
        // Truncates to whole seconds. For example, 15000 ms gives the label "15s" and a
        // description made of the rewind phrase, 15 and the translated word for seconds.
        val seconds = (milliseconds / 1000).toInt()
        textRewindSeconds?.text = "${seconds}s"
        rewindButton?.contentDescription = translation.get("ttsRewind") + " $seconds " + translation.get("seconds")
    }

    protected fun setForwardButton(milliseconds: Long) {
        // Same truncation as setRewindButton: 30500 ms is labelled "30s".
        val seconds = (milliseconds / 1000).toInt()
        textForwardSeconds?.text = "${seconds}s"
        forwardButton?.contentDescription = translation.get("ttsForward") + " $seconds " + translation.get("seconds")
    }

    open fun setPlayButtonClickListener(listener: OnClickListener) {
        // Attaches to whatever view the accessor returns, so an overriding subclass receives the
        // listener on its own view.
        playButton?.setOnClickListener(listener)
    }

    open fun setRewindButtonClickListener(listener: OnClickListener) {
        rewindButton?.setOnClickListener(listener)
    }

    open fun setForwardButtonClickListener(listener: OnClickListener) {
        forwardButton?.setOnClickListener(listener)
    }

    /**
     * Always true here. The only per-call right-to-left handling is in showSeekSeconds, which sets
     * the seek container's direction itself.
     */
    override fun shouldForceLtrLayoutDirection() = true
}
