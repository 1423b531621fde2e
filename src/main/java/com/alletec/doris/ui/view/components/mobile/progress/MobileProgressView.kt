/*
 * Keeps the last reported position and duration and maps them to a bar from 0 to 1000. A relative
 * seek draws an offset from the stored position without storing it, so the next updatePosition
 * replaces that preview.
 */
package com.alletec.doris.ui.view.components.mobile.progress

import android.view.ViewGroup
import android.widget.ProgressBar
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

/**
 * The mini player's thin progress line. A seek gesture moves it by a relative amount before the
 * player reports the new position; at the live edge of a live stream it is full.
 */
class MobileProgressView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    lateinit var progressBar: ProgressBar
        private set

    private var currentPosition = 0L
    private var duration = 0L
    private var isOnLiveEdge = false
    var adGroupTimesMs: LongArray = LongArray(0)
        private set

    override fun init() {
        progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 1000 }
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(3)))
    }

    fun updatePosition(currentPosition: Long, duration: Long) {
        this.currentPosition = currentPosition
        this.duration = duration
        render(currentPosition)
    }

    fun updateRelativePosition(milliseconds: Long) {
        // Example: a stored 60000 of 120000 ms plus 10000 draws 70000, which is bar 583, while
        // minus 70000 clamps to 0. Repeated calls do not add up.
        render((currentPosition + milliseconds).coerceIn(0L, duration.coerceAtLeast(0L)))
    }

    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        this.isOnLiveEdge = isOnLiveEdge
        render(currentPosition)
    }

    fun setAdMarkers(adGroupTimesMs: LongArray, playedAdGroups: BooleanArray?) {
        this.adGroupTimesMs = adGroupTimesMs
    }

    private fun render(position: Long) {
        progressBar.progress = when {
            // The live edge wins over the position, so the bar stays full until
            // setIsOnLiveEdge(false).
            isOnLiveEdge -> progressBar.max
            // A zero duration falls through to else, so there is no division by zero.
            duration > 0 -> (position * progressBar.max / duration).toInt().coerceIn(0, progressBar.max)
            else -> 0
        }
    }
}
