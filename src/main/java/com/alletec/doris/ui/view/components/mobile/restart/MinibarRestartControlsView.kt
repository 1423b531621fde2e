/*
 * Builds the minibar's restart control: a 48dp-wide, full-height clickable frame holding a 24dp
 * restart icon. The frame takes touch, focus and the spoken label, while the icon stays inert. A
 * click on the frame is forwarded to the icon's performClick, so the listener set on restartButton
 * fires for either. The playlist, card-size and auto-play hooks are empty or return null, since
 * the minibar shows no playlist cards.
 */
package com.alletec.doris.ui.view.components.mobile.restart

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistItemView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType
import com.alletec.doris.utils.dpToPx

/**
 * Mobile restart controls view for the minibar.
 * This view displays the restart button centered.
 */
class MinibarRestartControlsView(
    parent: ViewGroup,
    viewModel: DorisViewModel,
) : MobileRestartControlsView(parent, viewModel) {

    /**
     * Assigned only in initRestartButton, and lateinit, so reading it before init() has run throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var restartButton: ImageView

    override fun init() {
        initRestartButton()
    }

    private fun initRestartButton() {
        val container = FrameLayout(context).apply {
            layoutParams = LinearLayout.LayoutParams(dpToPx(48f), ViewGroup.LayoutParams.MATCH_PARENT)

            // The frame, not the icon, is the touch and accessibility target, so a screen reader
            // announces one element with the restart label.
            isClickable = true
            isFocusable = true
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            contentDescription = translation["ttsRestart"]
            setBackgroundResource(R.drawable.bg_minibar_button_selector)

            // Forwarding keeps restartButton's own click listener as the single handler for
            // restart.
            setOnClickListener {
                restartButton.performClick()
            }
        }

        val size = dpToPx(24f)

        restartButton = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(size, size, Gravity.CENTER)
            scaleType = ImageView.ScaleType.FIT_CENTER
            // Turned off so taps and focus go to the container and the icon is not announced a
            // second time.
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        container.addView(
            restartButton.apply { setImageResource(R.drawable.ic_restart) },
        )

        addView(container)
    }

    override fun adjustPlaylistCardSize(displayType: DisplayType) {
        // Not used in minibar
    }

    override fun onPlaylistViewModelChanged() {
        // Not used in minibar
    }

    override fun getPreviousCardView(): MobilePlaylistItemView? = null

    override fun getNextCardView(): MobilePlaylistItemView? = null

    override fun startAutoPlayNext() {
        // Not used in minibar
    }

    override fun stopAutoPlayNext() {
        // Not used in minibar
    }

}
