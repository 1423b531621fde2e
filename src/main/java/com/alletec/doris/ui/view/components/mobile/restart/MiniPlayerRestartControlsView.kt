package com.alletec.doris.ui.view.components.mobile.restart

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistItemView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.dpToPx

/**
 * Mobile restart controls view for the mini player.
 * This view displays the restart button centered.
 */
class MiniPlayerRestartControlsView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : MobileRestartControlsView(parent, viewModel) {

    /**
     * Assigned in initRestartButton(); reading it before init() has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var restartButton: ImageView

    override fun init() {
        initRestartButton()
    }

    private fun initRestartButton() {
        restartButton = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(R.drawable.ic_restart)
            contentDescription = translation["ttsRestart"]
            setBackgroundResource(R.drawable.bg_play_button_selector)
            // 4dp padding on each side of the 32dp button leaves a 24dp area for the icon (32 - 2
            // × 4 = 24).
            val padding = dpToPx(4f)
            setPadding(padding, padding, padding, padding)
        }

        addView(
            restartButton,
            RelativeLayout.LayoutParams(dpToPx(32f), dpToPx(32f)).apply {
                // CENTER_IN_PARENT only takes effect when the container lays its children out as a
                // RelativeLayout.
                addRule(RelativeLayout.CENTER_IN_PARENT)
            },
        )
    }

    override fun adjustPlaylistCardSize(displayType: DisplayType) {
        // Not used in mini player
    }

    override fun onPlaylistViewModelChanged() {
        // Not used in mini player
    }

    /**
     * The mini player has no playlist cards, so both neighbours are always null.
     */
    override fun getPreviousCardView(): MobilePlaylistItemView? = null

    override fun getNextCardView(): MobilePlaylistItemView? = null

    override fun startAutoPlayNext() {
        // Not used in mini player
    }

    override fun stopAutoPlayNext() {
        // Not used in mini player
    }
}
