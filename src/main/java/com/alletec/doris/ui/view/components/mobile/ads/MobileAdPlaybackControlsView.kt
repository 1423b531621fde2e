/*
 * Inflates the ad play/pause layout and swaps the button between two animatable icons, starting
 * the animation when the drawable supports it and updating the accessibility label to match. init
 * shows the pause state first. Callers flip the state with animateToPlayButton or
 * animateToPauseButton and wire taps with setPlayButtonClickListener. That setter needs init to
 * have run, since playButton is lateinit.
 */
package com.alletec.doris.ui.view.components.mobile.ads

import android.graphics.drawable.Animatable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageButton
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The play/pause button shown during ads. The button morphs between play and pause (animated
 * where the drawable can animate).
 */
open class MobileAdPlaybackControlsView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    lateinit var playButton: ImageButton
        protected set

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_ad_playback_controls, this)
        playButton = findViewById(R.id.button_play)
        animateToPauseButton()
    }

    fun setPlayButtonClickListener(listener: () -> Unit) {
        playButton.setOnClickListener { listener() }
    }

    fun animateToPauseButton() {
        // Loads the play-to-pause animatable, so the icon animates into the pause state.
        morph(R.drawable.ic_play_animatable, translation["ttsPause"])
    }

    fun animateToPlayButton() {
        morph(R.drawable.ic_pause_animatable, translation["ttsPlay"])
    }

    private fun morph(drawableRes: Int, description: String) {
        playButton.setImageResource(drawableRes)
        (playButton.drawable as? Animatable)?.start()
        playButton.contentDescription = description
    }
}
