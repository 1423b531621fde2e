/*
 * Shows a poster and a days/hours/minutes/seconds countdown to the countdown view model's
 * scheduledAtMs, redrawn once a second by a Runnable posted on a main-thread Handler. init picks
 * the compact layout for the mini player. startCountdown stores the end callback and runs the
 * first tick at once. Each tick then either reschedules itself or, at zero, renders all zeros and
 * fires the callback once. stopCountdown and detaching remove any pending tick.
 */
package com.alletec.doris.ui.view.components.mobile.countdown

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.thumbnail.ThumbnailImageView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import java.util.concurrent.TimeUnit

/**
 * The countdown to a scheduled start over the content's poster: days, hours, minutes and seconds
 * left until the countdown view model's scheduledAtMs, ticking every second. The mini player gets
 * the compact layout.
 */
class CountdownView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Cleared before it is invoked, so the end callback runs at most once per startCountdown.
     */
    private var onEnd: (() -> Unit)? = null

    private lateinit var thumbnail: ThumbnailImageView
    private lateinit var daysValue: TextView
    private lateinit var hoursValue: TextView
    private lateinit var minutesValue: TextView
    private lateinit var secondsValue: TextView

    private val tick = object : Runnable {
        override fun run() {
            val leftMs = viewModel.countdownStateViewModel.scheduledAtMs - System.currentTimeMillis()
            if (leftMs <= 0) {
                render(0)
                // Taking and clearing the callback before calling it lets a callback that restarts
                // the countdown install its new onEnd without it being wiped afterwards.
                val end = onEnd
                onEnd = null
                end?.invoke()
                return
            }
            render(leftMs)
            handler.postDelayed(this, 1_000L)
        }
    }

    override fun init() {
        val layout = if (viewModel.screenStateViewModel.displayType == DisplayType.MINIPLAYER) {
            R.layout.component_countdown_miniplayer
        } else {
            R.layout.component_countdown
        }
        LayoutInflater.from(context).inflate(layout, this)
        thumbnail = findViewById(R.id.image_thumbnail)
        daysValue = findViewById(R.id.daysValue)
        hoursValue = findViewById(R.id.hoursValue)
        minutesValue = findViewById(R.id.minutesValue)
        secondsValue = findViewById(R.id.secondsValue)
    }

    fun loadThumbnail() {
        thumbnail.loadThumbnail(viewModel.metadataViewModel.thumbnailUrl ?: "")
    }

    /** Starts ticking; [onEnd] runs once when the scheduled time is reached. */
    fun startCountdown(onEnd: () -> Unit) {
        this.onEnd = onEnd
        // Drops any tick already queued, so restarting never leaves two loops ticking.
        handler.removeCallbacks(tick)
        tick.run()
    }

    fun stopCountdown() {
        onEnd = null
        handler.removeCallbacks(tick)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(tick)
    }

    private fun render(leftMs: Long) {
        // Truncates, so 999 ms shows all zeros. Example: 90_061_000 ms is 90_061 s, which renders
        // 01 days, 01 hours, 01 minutes, 01 seconds.
        val totalSeconds = TimeUnit.MILLISECONDS.toSeconds(leftMs)
        daysValue.text = pad(totalSeconds / 86_400)
        hoursValue.text = pad(totalSeconds % 86_400 / 3_600)
        minutesValue.text = pad(totalSeconds % 3_600 / 60)
        secondsValue.text = pad(totalSeconds % 60)
    }

    private fun pad(value: Long) = value.toString().padStart(2, '0')
}
