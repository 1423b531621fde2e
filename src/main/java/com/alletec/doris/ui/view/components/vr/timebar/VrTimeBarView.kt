/*
 * Draws the VR player's seek bar, elapsed and remaining time labels, a thumbnail preview and a
 * go-to-live button, and turns user drags into seek callbacks on the output. The component posts
 * playback positions into update, which stores window start and duration and, unless a drag is in
 * progress, moves the bar and refreshes the labels; while dragging, the scrub listener owns the
 * position instead. Live-edge state from setIsOnLiveEdge and the video type from the view model
 * decide colours, visibility and which time format updateTimeText uses. Until setOutput is called,
 * drags and go-live clicks reach nobody.
 */
package com.alletec.doris.ui.view.components.vr.timebar

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.media3.common.C
import androidx.media3.ui.DefaultTimeBar
import androidx.media3.ui.TimeBar

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.components.shared.timebar.base.ISeekableTimeBarComponent
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils
import com.alletec.doris.utils.getColorCompat

import kotlin.math.min

@SuppressLint("ViewConstructor")
class VrTimeBarView(parent: ViewGroup, viewModel: DorisViewModel) :
    BaseView(parent, viewModel) {

    private lateinit var previewImage: ImageView
    private lateinit var currentTimeText: TextView
    private lateinit var timeText: TextView
    private lateinit var timeBar: VrRoundedTimeBar
    private var scrubListener: TimeBar.OnScrubListener? = null
    private lateinit var goToLiveView: RelativeLayout
    private lateinit var liveTextView: TextView

    /**
     * Latest duration from update, used by scrub labels, seek callbacks and preview placement; 0
     * until the first update.
     */
    private var duration: Long = 0L
    /**
     * Stays C.TIME_UNSET until update supplies a window start; the EPG time pattern then falls
     * back to the metadata start date.
     */
    private var windowStartTimeMs: Long = C.TIME_UNSET
    private var currentPosition: Long = 0L
    /**
     * True between scrub start and stop; while set, update leaves the bar and labels alone and
     * showPreview may show thumbnails.
     */
    private var isScrubbing: Boolean = false
    private var isOnLiveEdge: Boolean = false
    private var output: ISeekableTimeBarComponent.Output? = null

    private fun isLive() = viewModel.mediaViewModel.videoType.isLive

    private fun hasDvr() = viewModel.mediaViewModel.videoType == VideoType.LIVE_WITH_DVR

    private fun usesEpgLiveTimePattern() =
        viewModel.togglesViewModel.isEpgLiveTimePatternEnabled &&
            viewModel.metadataViewModel.isEpgLive

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_vr_time_bar, this, true)

        previewImage = findViewById(R.id.previewImage)
        currentTimeText = findViewById(R.id.currentTimeText)
        timeText = findViewById(R.id.timeText)

        timeBar = findViewById(R.id.timeBar)
        // Unplayed and buffered share one fixed colour, so buffered progress is not drawn
        // differently from unplayed.
        timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
        timeBar.setAdMarkerColor(viewModel.styleViewModel.adColor)
        timeBar.setPlayedAdMarkerColor(viewModel.styleViewModel.playedAdColor)

        timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
        timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))

        // Kept in a field so onDetachedFromWindow removes the same listener instance that was
        // added here.
        scrubListener = createScrubListener()
        timeBar.addListener(scrubListener!!)

        goToLiveView = findViewById(R.id.liveRelativeLayout)
        liveTextView = findViewById(R.id.liveTextView)
        liveTextView.text = translation.get("goLive")
        goToLiveView.setOnClickListener {
            output?.onGoToLive()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        scrubListener?.let { timeBar.removeListener(it) }
    }

    private fun createScrubListener(): TimeBar.OnScrubListener {
        return object : TimeBar.OnScrubListener {
            override fun onScrubStart(timeBar: TimeBar, position: Long) {
                // During a drag each step shows the dragged position against the stored duration
                // and reports it to the output.
                isScrubbing = true
                currentPosition = position
                updateTimeText(position, duration)
                output?.onSeekStarted(1, 0L, position, duration)
            }

            override fun onScrubMove(timeBar: TimeBar, position: Long) {
                currentPosition = position
                updateTimeText(position, duration)
                output?.onSeekUpdated(1, 0L, position, duration)
            }

            override fun onScrubStop(timeBar: TimeBar, position: Long, canceled: Boolean) {
                isScrubbing = false
                currentPosition = position
                // Release hides the thumbnail and commits the last dragged position as a seek.
                previewImage.visibility = GONE
                output?.onSeekCommitted(position, duration)
            }
        }
    }

    fun setOutput(output: ISeekableTimeBarComponent.Output?) {
        this.output = output
    }

    fun updateTimeBarVisibility() {
        val videoType = viewModel.mediaViewModel.videoType
        // INVISIBLE rather than GONE keeps the bar's space for live streams without DVR; labels
        // show only for VOD or the EPG time pattern.
        timeBar.visibility = if (videoType.isLiveWithoutDvr) INVISIBLE else VISIBLE
        timeText.visibility = if (videoType.isVod || usesEpgLiveTimePattern()) VISIBLE else GONE
        currentTimeText.visibility = if (videoType.isVod || usesEpgLiveTimePattern()) VISIBLE else GONE
    }

    fun update(windowStartTimeMs: Long, currentPosition: Long, bufferedPosition: Long, duration: Long) {
        this.windowStartTimeMs = windowStartTimeMs
        // Window start and duration refresh even during a drag, so the committed seek and EPG
        // times use current bounds.
        this.duration = duration
        // While scrubbing, the stored position and time text keep the dragged position.
        if (!isScrubbing) {
            this.currentPosition = currentPosition
            updateTimeText(currentPosition, duration)
        }

        if (!isScrubbing) {
            // On the live edge the play head is drawn at duration, whatever position was reported.
            timeBar.setPosition(if (isOnLiveEdge) duration else currentPosition)
            timeBar.setBufferedPosition(bufferedPosition)
            timeBar.setDuration(duration)
            updateLiveEdgeUi(isOnLiveEdge)
        }
    }

    fun updateAdMarkers(adGroupTimesMs: LongArray?, playedAdGroups: BooleanArray?) {
        timeBar.setAdGroupTimesMs(
            adGroupTimesMs,
            playedAdGroups,
            adGroupTimesMs?.size ?: 0
        )
    }

    fun showPreview(bitmap: Bitmap?, position: Long) {
        bitmap ?: return

        // Thumbnails arriving after the drag has ended are dropped and the preview hidden, so a
        // late frame cannot reappear.
        if (!isScrubbing) {
            previewImage.visibility = GONE
            return
        }

        previewImage.setImageBitmap(bitmap)
        previewImage.visibility = VISIBLE

        // Placement is posted so it runs after this call returns, reading the preview's width once
        // the visibility change has been handled.
        previewImage.post {
            previewImage.x = calculateThumbCenteredX(timeBar, previewImage, duration, position)
        }
    }

    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
        this.isOnLiveEdge = isOnLiveEdge
        updateLiveEdgeUi(isOnLiveEdge)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        super.onVideoTypeChanged(videoType)
        updateTimeBarVisibility()
        updateTimeText(currentPosition, duration)
    }

    override fun onMetadataViewModelChanged() {
        updateTimeBarVisibility()
        updateTimeText(currentPosition, duration)
    }

    private fun calculateThumbCenteredX(timeBar: DefaultTimeBar, view: View, duration: Long, position: Long): Float {
        // Returning timeBar.x for zero duration avoids dividing by zero. Example: x 0, width 1000,
        // padding 20+20, thumb 32 px, preview 200; position half the duration gives 40+464+16 =
        // 520, minus 100 is 420; at the end, 984-100 = 884 is clamped to 800.
        if (timeBar.width == 0 || duration == 0L) return timeBar.x
        val paddingTotal = (timeBar.paddingLeft + timeBar.paddingRight).toFloat()
        val thumbSize = ScreenUtils.dpToPx(view.context, 16f)
        val availableWidth = timeBar.width - paddingTotal - thumbSize
        val progress = position.toFloat() / duration.toFloat()
        val thumbCenterX = timeBar.x + paddingTotal + (availableWidth * progress) + (thumbSize / 2)
        val previewX = thumbCenterX - view.width / 2
        return previewX.coerceIn(timeBar.x, timeBar.x + timeBar.width - view.width)
    }

    private fun updateLiveEdgeUi(onLiveEdge: Boolean) {
        // The live-edge flag goes to the bar on every call, even for content that is not live.
        timeBar.setKeepPlayHeadAtEnd(onLiveEdge)

        // Non-live content hides the go-live button and restores the default colours.
        if (!isLive()) {
            goToLiveView.visibility = GONE
            timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            return
        }

        // The go-live button appears only on DVR streams when playback is behind the live edge.
        goToLiveView.visibility = if (hasDvr() && !onLiveEdge) VISIBLE else GONE

        // At the live edge the whole bar turns the accent colour; behind it, the played part is
        // white.
        if (onLiveEdge) {
            timeBar.setPlayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setUnplayedColor(viewModel.styleViewModel.accentColor)
            timeBar.setBufferedColor(viewModel.styleViewModel.accentColor)
        } else {
            timeBar.setPlayedColor(getColorCompat(R.color.color_tv_white))
            timeBar.setUnplayedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
            timeBar.setBufferedColor(getColorCompat(R.color.color_tv_seek_bar_live_un_played))
        }
    }

    private fun updateTimeText(position: Long, duration: Long) {
        // Live streams without DVR have their labels hidden, so the text is left unchanged unless
        // the EPG pattern is on.
        if (viewModel.mediaViewModel.videoType.isLiveWithoutDvr &&
            !usesEpgLiveTimePattern()
        ) {
            return
        }

        val styleViewModel = viewModel.styleViewModel
        val metadataViewModel = viewModel.metadataViewModel
        val usesEpgTimePattern = usesEpgLiveTimePattern()

        if (usesEpgTimePattern) {
            // Example: window start 1,000,000 and position 60,000 give absolute 1,060,000; start
            // date 1,030,000 gives elapsed 30,000, and end date 1,090,000 leaves 30,000 remaining.
            // With neither start known, absolute is the wall clock and elapsed is the raw
            // position.
            val absolutePosition = when {
                windowStartTimeMs != C.TIME_UNSET -> windowStartTimeMs + position
                metadataViewModel.startDate > 0 -> metadataViewModel.startDate + position
                else -> System.currentTimeMillis()
            }
            val elapsedTime = if (metadataViewModel.startDate > 0L) {
                absolutePosition - metadataViewModel.startDate
            } else {
                position
            }
            val remainingTime = metadataViewModel.endDate - absolutePosition

            currentTimeText.text = styleViewModel.currentTimeFormatter.format(elapsedTime)
            timeText.text = styleViewModel.remainingTimeFormatter.format(remainingTime)
        } else if (hasDvr()) {
            var livePointerTime = 0L

            if (duration != C.TIME_UNSET && duration > 0) {
                // Offset behind live, capped at 0: position 90,000 with duration 120,000 gives
                // -30,000; a position past duration shows 0.
                livePointerTime = min(0L, (position - duration))
            }
            timeText.text = styleViewModel.currentTimeFormatter.format(livePointerTime)
        } else {
            // Remaining is passed as a negative offset: position 30,000 of 120,000 gives -90,000.
            currentTimeText.text = styleViewModel.currentTimeFormatter.format(position)
            timeText.text = styleViewModel.remainingTimeFormatter.format(position - duration)
        }
    }
}
