/*
 * Inflates a playlist card and binds a QueueItem into it, hiding the whole card for null.
 * startAutoPlay shows the skip button and progress ring, then drives the ring from 0 to 1000 over
 * the given time with a linear ValueAnimator. onDone runs when the animation finishes or when skip
 * is tapped. stopAutoPlay runs on every start, skip and detach; it cancels the animator, then
 * hides and resets the ring.
 */
package com.alletec.doris.ui.view.components.mobile.playlist

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.view.animation.LinearInterpolator
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.ui.R
import com.bumptech.glide.Glide

/**
 * One playlist entry as a card: its image, title and duration. As the "next" card at the end of
 * content it can count down to autoplay, filling its progress ring; the skip button plays at once.
 */
class MobilePlaylistItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    private val image: ImageView
    private val title: TextView
    private val time: TextView
    private val skipButton: ImageButton
    private val skipProgress: ProgressBar
    private var autoPlay: ValueAnimator? = null

    var item: QueueItem? = null
        private set

    init {
        LayoutInflater.from(context).inflate(R.layout.component_playlist_item, this)
        image = findViewById(R.id.image_playlist_item)
        title = findViewById(R.id.text_playlist_item_title)
        time = findViewById(R.id.text_playlist_item_time)
        skipButton = findViewById(R.id.image_skip)
        skipProgress = findViewById(R.id.progress_bar_skip)
        // Hidden until startAutoPlay, so a plain card shows only its image, title and duration.
        skipButton.visibility = GONE
        skipProgress.visibility = GONE
    }

    fun bind(item: QueueItem?) {
        this.item = item
        visibility = if (item == null) GONE else VISIBLE
        item ?: return
        title.text = item.title
        time.text = formatDuration(item.duration)
        // A zero or negative duration hides the time label instead of showing 0:00.
        time.visibility = if (item.duration > 0) VISIBLE else GONE
        // With an empty URL no image load is started.
        if (item.thumbnailUrl.isNotEmpty()) {
            Glide.with(image).load(item.thumbnailUrl).into(image)
        }
    }

    /** Counts down [durationMs], then runs [onDone]; a tap on skip runs it at once. */
    fun startAutoPlay(durationMs: Long, onDone: () -> Unit) {
        stopAutoPlay()
        skipButton.visibility = VISIBLE
        skipProgress.visibility = VISIBLE
        // The ring's scale matches the animator's 0 to 1000 range, so animated values map onto
        // progress one to one.
        skipProgress.max = 1000
        skipButton.setOnClickListener {
            // Stopping first cancels the animator, so the end listener doesn't call onDone a
            // second time.
            stopAutoPlay()
            onDone()
        }
        autoPlay = ValueAnimator.ofInt(0, 1000).apply {
            duration = durationMs
            interpolator = LinearInterpolator()
            addUpdateListener { skipProgress.progress = it.animatedValue as Int }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                // ValueAnimator.cancel also triggers onAnimationEnd; this flag keeps a cancelled
                // countdown from running onDone.
                private var cancelled = false
                override fun onAnimationCancel(animation: android.animation.Animator) {
                    cancelled = true
                }

                override fun onAnimationEnd(animation: android.animation.Animator) {
                    if (!cancelled) onDone()
                }
            })
            start()
        }
    }

    fun stopAutoPlay() {
        autoPlay?.cancel()
        autoPlay = null
        skipButton.visibility = GONE
        skipProgress.visibility = GONE
        skipProgress.progress = 0
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAutoPlay()
    }

    private fun formatDuration(durationMs: Long): String {
        val totalSeconds = durationMs / 1000
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        // Example: 3_725_000 ms gives 1:02:05, while 125_000 ms, under an hour, gives 2:05.
        return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
    }
}
