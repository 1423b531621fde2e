/*
 * Fills the now playing strip from the shared view models: the subclass passes a layout to
 * initialize(), which inflates it and finds the live dot, labels and time view. Every refresh goes
 * through updateNowPlayingState, which stores the live-edge flag and then updates titles, live
 * status and program time. Metadata and video type changes replay the stored flag, while toggle
 * changes refresh only the titles.
 */
package com.alletec.doris.ui.view.components.shared.nowplaying.base

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.DateTimeUtils
import com.alletec.doris.utils.isTv

internal abstract class BaseNowPlayingView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    private var liveIndicator: ImageView? = null
    private var nowPlayingLabel: TextView? = null
    private var titleLabel: TextView? = null
    private var secondaryTitleLabel: TextView? = null
    private var timeLabel: TextView? = null
    /**
     * Last live-edge flag received, replayed on metadata and video type changes so those refreshes
     * do not reset it.
     */
    private var isOnLiveEdge = false

    protected fun initialize(layoutResource: Int) {
        LayoutInflater.from(context).inflate(layoutResource, this)
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        isClickable = true
        isFocusable = false

        liveIndicator = findViewById(R.id.now_playing_live_dot)
        nowPlayingLabel = findViewById(R.id.now_playing_label)
        titleLabel = findViewById(R.id.now_playing_title)
        secondaryTitleLabel = findViewById(R.id.now_playing_title_secondary)
        timeLabel = findViewById(R.id.now_playing_time)

        // Called with no argument, so the view starts as if off the live edge.
        updateNowPlayingState()
    }

    override fun onMetadataViewModelChanged() {
        updateNowPlayingState(isOnLiveEdge)
    }

    override fun onVideoTypeChanged(videoType: VideoType) {
        updateNowPlayingState(isOnLiveEdge)
    }

    override fun onTogglesViewModelChanged(forceNotifyStateChange: Boolean) {
        updateTitleVisibility()
    }

    fun updateNowPlayingState(
        onLiveEdge: Boolean = false,
    ) {
        isOnLiveEdge = onLiveEdge
        updateTitleVisibility()
        updateLiveStatus(isOnLiveEdge)
        updateProgramTime()
    }

    fun updateTitleVisibility() {
        val areTitlesVisible = shouldShowTitles()
        viewModel.metadataViewModel.run {
            // A title shows only when titles are allowed and it is non-empty; its text is still
            // set while hidden.
            titleLabel?.run {
                isVisible = areTitlesVisible && !title.isNullOrEmpty()
            }
            titleLabel?.text = title
            secondaryTitleLabel?.run {
                isVisible = areTitlesVisible && !secondaryTitle.isNullOrEmpty()
            }
            secondaryTitleLabel?.text = secondaryTitle
        }
    }

    private fun updateLiveStatus(onLiveEdge: Boolean) {
        val isLive = viewModel.mediaViewModel.videoType.isLive()
        // The dot needs live content at the live edge, while the label shows for any live content;
        // for example, live but behind the edge gives the nowPlaying text with no dot.
        liveIndicator?.isVisible = isLive && onLiveEdge
        nowPlayingLabel?.isVisible = isLive
        nowPlayingLabel?.text = if (onLiveEdge) {
            translation.get("playingLive")
        } else {
            translation.get("nowPlaying")
        }
    }

    private fun shouldShowTitles(): Boolean {
        val areTitlesVisible = viewModel.togglesViewModel.isTitleOnFullscreenVisible
        val isTv = context.isTv()
        val isFullscreen = viewModel.screenStateViewModel.displayType.isMax()
        // For example, toggle on, a non-TV device and a non-max display type give false.
        return areTitlesVisible && (isTv || isFullscreen)
    }

    private fun updateProgramTime() {
        val isLive = viewModel.mediaViewModel.videoType.isLive()
        timeLabel?.isVisible = isLive && hasValidProgramTime()

        // Formatting runs only when the label is visible, so a hidden label keeps its previous
        // text.
        if (timeLabel?.isVisible == true) {
            timeLabel?.text = DateTimeUtils.formatProgramTime(
                viewModel.metadataViewModel.startDate,
                viewModel.metadataViewModel.endDate,
                viewModel.styleViewModel.dateTimeFormat,
            )
        }
    }

    private fun hasValidProgramTime(): Boolean {
        val startDate = viewModel.metadataViewModel.startDate
        val endDate = viewModel.metadataViewModel.endDate
        // For example, a start of 0, or an end equal to the start, fails.
        return startDate > 0 && endDate > startDate
    }
}
