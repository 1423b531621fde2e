/*
 * Inflates a single play/pause icon that appears for one second after each showPlaying or
 * showPaused call. The view posts itself as the Runnable on its own queue, and run hides the icon.
 */
package com.alletec.doris.ui.view.components.shared.playpause

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

class PlayPauseIndicatorView constructor(parent: ViewGroup,
                                         viewModel: DorisViewModel
) : BaseView(parent, viewModel), Runnable {

    companion object {
        /**
         * The delay is in milliseconds, as postDelayed expects.
         */
        private const val HIDE_DELAY = 1000L
    }

    var playPauseButton: ImageView? = null

    override fun run() {
        playPauseButton?.visibility = View.GONE
    }

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_play_pause_indicator, this)

        playPauseButton = findViewById(R.id.play_pause_indicator)
        // Starts hidden so the icon appears only when a show call is made.
        playPauseButton?.visibility = View.GONE
    }

    fun showPlaying() {
        playPauseButton?.visibility = View.VISIBLE
        playPauseButton?.setImageResource(R.drawable.ic_play)
        // Removing the pending hide first restarts the timer. A call made 0.6 s after the previous
        // one keeps the icon visible until 1.6 s, not 1.0 s.
        removeCallbacks(this)
        postDelayed(this, HIDE_DELAY)
    }

    fun showPaused() {
        playPauseButton?.visibility = View.VISIBLE
        playPauseButton?.setImageResource(R.drawable.ic_pause)
        removeCallbacks(this)
        postDelayed(this, HIDE_DELAY)
    }
}
