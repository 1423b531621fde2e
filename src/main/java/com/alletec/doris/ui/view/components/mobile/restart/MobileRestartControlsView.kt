/*
 * Inflates the end-of-content layout, finds the restart button and two playlist cards, and binds
 * the cards from the playlist view model at init and on each change. Taps and the autoplay
 * countdown both report through output, and the autoPlay flag tells the two apart. Card access
 * goes through the open getters, so subclasses can supply their own cards.
 */
package com.alletec.doris.ui.view.components.mobile.restart

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import com.alletec.doris.entity.QueueItem
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistItemView
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.dpToPx

/**
 * End of content: the restart button, and the previous and next playlist items as cards. With
 * autoplay on, the next card counts down [AUTO_PLAY_NEXT_MS] and then selects the next item.
 */
open class MobileRestartControlsView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    open lateinit var restartButton: ImageView

    /**
     * While this is null, card taps and the end of the countdown are dropped.
     */
    var output: Output? = null

    private var previousCard: MobilePlaylistItemView? = null
    private var nextCard: MobilePlaylistItemView? = null

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_restart_controls, this)
        restartButton = findViewById(R.id.button_restart)
        previousCard = findViewById<MobilePlaylistItemView>(R.id.card_previous).apply {
            // A card with no bound item ignores taps.
            setOnClickListener { item?.let { output?.onPreviousPlaylistItemSelected(it) } }
        }
        nextCard = findViewById<MobilePlaylistItemView>(R.id.card_next).apply {
            setOnClickListener { item?.let { output?.onNextPlaylistItemSelected(it, false) } }
        }
        // Binds right away, so the cards match the playlist before the first change notification.
        onPlaylistViewModelChanged()
    }

    override fun onPlaylistViewModelChanged() {
        val playlist = viewModel.playlistViewModel
        val enabled = viewModel.togglesViewModel.isPlaylistUiEnabled
        // With the playlist UI disabled, both cards are bound to null instead of keeping their old
        // items.
        getPreviousCardView()?.bind(if (enabled) playlist.previousPlaylistItem else null)
        getNextCardView()?.bind(if (enabled) playlist.nextPlaylistItem else null)
    }

    /** Cards are wider in full screen. */
    open fun adjustPlaylistCardSize(displayType: DisplayType) {
        val width = dpToPx(if (displayType.isMax()) CARD_WIDTH_MAX_DP else CARD_WIDTH_DP)
        // Cards the getters don't return are skipped. Reassigning each card's layoutParams is what
        // makes the new width take effect.
        listOfNotNull(getPreviousCardView(), getNextCardView()).forEach { card ->
            card.layoutParams = card.layoutParams?.apply { this.width = width }
        }
    }

    open fun getPreviousCardView(): MobilePlaylistItemView? = previousCard

    open fun getNextCardView(): MobilePlaylistItemView? = nextCard

    open fun startAutoPlayNext() {
        val card = getNextCardView() ?: return
        // No countdown starts unless the next card has a bound item.
        val item = card.item ?: return
        card.startAutoPlay(AUTO_PLAY_NEXT_MS) { output?.onNextPlaylistItemSelected(item, true) }
    }

    open fun stopAutoPlayNext() {
        // Does nothing when there is no next card.
        getNextCardView()?.stopAutoPlay()
    }

    interface Output {
        fun onPreviousPlaylistItemSelected(item: QueueItem) {}

        fun onNextPlaylistItemSelected(item: QueueItem, autoPlay: Boolean) {}
    }

    companion object {
        const val AUTO_PLAY_NEXT_MS = 10_000L
        private const val CARD_WIDTH_DP = 160
        private const val CARD_WIDTH_MAX_DP = 220
    }
}
