/*
 * Shows one content view as a full-height panel on the trailing edge, sliding it in and out
 * horizontally. The view is taken from any earlier parent and added once in init. show makes the
 * overlay visible, tells the panel, then slides it from outside its edge to its place and calls
 * back. hide slides it out before telling the panel, hiding the overlay and calling back;
 * hideImmediately cancels the slide.
 */
package com.alletec.doris.ui.view.overlay

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView

/**
 * An overlay that slides in from the trailing side (the left in RTL) over [widthRatio] of the
 * landscape screen width.
 */
class SideOverlay(
    private val side: IOverlayContentView,
    private val widthRatio: Float,
    private val isRtl: Boolean,
) : BaseOverlay(side.getAsView().context) {

    private val panelWidth = (screenWidth * widthRatio).toInt()

    init {
        val view = side.getAsView()
        (view.parent as? ViewGroup)?.removeView(view)
        addView(view, LayoutParams(panelWidth, LayoutParams.MATCH_PARENT, if (isRtl) Gravity.START else Gravity.END))
    }

    override fun getType(): Type = Type.SIDE

    override fun getContentViews(): List<IOverlayContentView> = listOf(side)

    override fun show(onShown: Runnable) {
        visibility = VISIBLE
        side.onShow()
        val view = side.getAsView()
        // One panel width puts it fully past its edge, e.g. 576 pixels for a 0.3 ratio on 1920.
        view.translationX = if (isRtl) -panelWidth.toFloat() else panelWidth.toFloat()
        view.animate().translationX(0f).setDuration(DURATION_MS.toLong()).withEndAction(onShown).start()
    }

    override fun hide(onHidden: Runnable) {
        val view = side.getAsView()
        view.animate()
            .translationX(if (isRtl) -panelWidth.toFloat() else panelWidth.toFloat())
            .setDuration(DURATION_MS.toLong())
            .withEndAction {
                side.onHide()
                visibility = GONE
                onHidden.run()
            }
            .start()
    }

    override fun hideImmediately(onHidden: Runnable) {
        side.getAsView().animate().cancel()
        side.onHide()
        super.hideImmediately(onHidden)
    }
}
