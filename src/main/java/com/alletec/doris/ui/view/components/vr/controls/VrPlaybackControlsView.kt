/*
 * Inflates the VR playback control layout, forwards play/pause, rewind and forward clicks to an
 * optional listener, and keeps button labels and accessibility text in step with playback state
 * and seek intervals. init looks up the child views, so every other method depends on it having
 * run first. Seek labels are recomputed from the seek bar view model at start and on each video
 * type change. showPlaying and showPaused swap in an animated icon only when the tracked playing
 * flag actually changes.
 */
package com.alletec.doris.ui.view.components.vr.controls

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.view.View
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.vr.bindHoverHighlight
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Playback controls view for VR.
 *
 * Includes:
 * - Play/Pause toggle button
 * - Rewind button (left) labelled with the backward seek interval
 * - Forward button (right) labelled with the forward seek interval
 */
class VrPlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) :
    BaseView(parent, viewModel) {

    private lateinit var rewindButton: View
    private lateinit var forwardButton: View
    private lateinit var forwardIcon: ImageButton
    private lateinit var playButton: ImageButton
    private lateinit var textRewind: TextView
    private lateinit var textForward: TextView

    private var animatedDrawable: AnimatedVectorDrawableCompat? = null

    /**
     * Starts true to match the pause icon set in init, so the first showPaused call animates and a
     * first showPlaying call does nothing.
     */
    private var isPlaying = true
    /**
     * While null, clicks on the controls are ignored.
     */
    var listener: Listener? = null

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_vr_playback_controls, this)
        rewindButton = findViewById(R.id.rewind_wrapper)
        forwardButton = findViewById(R.id.forward_wrapper)
        forwardIcon = findViewById(R.id.button_forward)
        playButton = findViewById(R.id.button_play)
        textRewind = findViewById(R.id.text_rewind)
        textForward = findViewById(R.id.text_forward)

        // Initial state
        playButton.setImageResource(R.drawable.ic_pause)
        // Set once here; later updates come only through showPlaying and showPaused.
        playButton.contentDescription = translation.get("ttsPause")
        updateSeekLabels(viewModel.mediaViewModel.videoType)

        // Click handlers
        playButton.setOnClickListener { listener?.onPlayPauseClicked() }
        rewindButton.setOnClickListener { listener?.onRewindClicked() }
        forwardButton.setOnClickListener { listener?.onForwardClicked() }

        bindHoverHighlight(playButton)
        bindHoverHighlight(rewindButton)
        bindHoverHighlight(forwardButton)
    }

    /**
     * Forced left-to-right so rewind stays on the left and forward on the right, even in
     * right-to-left locales.
     */
    override fun shouldForceLtrLayoutDirection(): Boolean {
        return true
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        updateSeekLabels(videoType)
    }

    private fun updateSeekLabels(videoType: VideoType) {
        val seekInterval = viewModel.seekBarViewModel.getSeekInterval(videoType)
        // Integer division truncates, so a 10_500 ms interval is shown as 10s.
        val backwardSeconds = (seekInterval.seekBackwardIntervalMs / 1_000L).toInt()
        val forwardSeconds = (seekInterval.seekForwardIntervalMs / 1_000L).toInt()

        textRewind.text = "${backwardSeconds}s"
        textForward.text = "${forwardSeconds}s"
        rewindButton.contentDescription =
            translation.get("ttsRewind") + " " + backwardSeconds + " " + translation.get("seconds")
        forwardButton.contentDescription =
            translation.get("ttsForward") + " " + forwardSeconds + " " + translation.get("seconds")
    }

    fun showPlaying() {
        if (!isPlaying) {
            isPlaying = true
            // A new drawable is created on each toggle, so each animation starts from its first
            // frame.
            animatedDrawable = AnimatedVectorDrawableCompat.create(
                context,
                R.drawable.ic_play_animatable
            )
            playButton.setImageDrawable(animatedDrawable)
            animatedDrawable?.start()
            playButton.contentDescription = translation.get("ttsPause")
        }
    }

    fun showPaused() {
        if (isPlaying) {
            isPlaying = false
            animatedDrawable = AnimatedVectorDrawableCompat.create(
                context,
                R.drawable.ic_pause_animatable
            )
            playButton.setImageDrawable(animatedDrawable)
            animatedDrawable?.start()
            playButton.contentDescription = translation.get("ttsPlay")
        }
    }

    /**
     * Disabling also cancels any running animation and resets scale, hover and focus, so the
     * button does not stay in a highlighted state.
     */
    fun setForwardEnabled(enabled: Boolean) {
        forwardButton.isEnabled = enabled
        forwardButton.isClickable = enabled
        forwardButton.isFocusable = enabled
        forwardIcon.isEnabled = enabled
        textForward.isEnabled = enabled
        if (!enabled) {
            forwardButton.animate().cancel()
            forwardButton.scaleX = 1f
            forwardButton.scaleY = 1f
            forwardButton.isHovered = false
            forwardButton.clearFocus()
        }
    }

    /**
     * Every callback has an empty default body, so implementers override only the ones they need.
     */
    interface Listener {
        fun onPlayPauseClicked() {}
        fun onRewindClicked() {}
        fun onForwardClicked() {}
    }
}
