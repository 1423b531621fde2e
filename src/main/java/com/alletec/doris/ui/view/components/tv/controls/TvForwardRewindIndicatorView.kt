/*
 * Shows the direction and size of a TV seek in a centered indicator, then hides it after a fixed
 * delay. showForward and showRewind both go through show, which fills the icon, the texts and the
 * content description, makes the view visible and re-arms one shared hide runnable.
 * hideImmediately and detaching cancel that runnable. init must bind the three views before any
 * show call.
 */
package com.alletec.doris.ui.view.components.tv.controls

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The TV seek indicator in the middle of the screen: an arrow for the direction, the size of the
 * seek in seconds and the direction's name. It hides itself [HIDE_DELAY_MS] after the last update.
 */
@SuppressLint("ViewConstructor")
class TvForwardRewindIndicatorView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private lateinit var icon: ImageView
    private lateinit var seekText: TextView
    private lateinit var directionText: TextView

    private val hideRunnable = Runnable { visibility = GONE }

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_forward_rewind_indicator, this, true)
        icon = findViewById(R.id.doris_tv_forward_rewind_indicator)!!
        seekText = findViewById(R.id.doris_tv_forward_rewind_indicator_seek_text)!!
        directionText = findViewById(R.id.doris_tv_forward_rewind_indicator_text)!!
    }

    fun showForward(milliseconds: Long) {
        show(R.drawable.ic_forward_white, "+", R.string.doris_ui_forward, milliseconds)
    }

    fun showRewind(milliseconds: Long) {
        show(R.drawable.ic_rewind_white, "-", R.string.doris_ui_rewind, milliseconds)
    }

    fun hideImmediately() {
        removeCallbacks(hideRunnable)
        visibility = GONE
    }

    private fun show(iconRes: Int, sign: String, nameRes: Int, milliseconds: Long) {
        icon.setImageResource(iconRes)
        val name = context.getString(nameRes)
        // The direction's name also serves as the icon's description for screen readers.
        icon.contentDescription = name
        // Integer division truncates to whole seconds: 2500 ms gives "+2s", and 999 ms gives
        // "+0s".
        seekText.text = "$sign${milliseconds / 1000}s"
        directionText.text = name
        visibility = VISIBLE
        // Removing before posting means repeated seeks keep the indicator up until HIDE_DELAY_MS
        // after the last one, not the first.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, HIDE_DELAY_MS)
    }

    override fun onDetachedFromWindow() {
        // Cancels a pending hide so the runnable does not run after the view leaves the window.
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }

    companion object {
        const val HIDE_DELAY_MS = 1500L
    }
}
