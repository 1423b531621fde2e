/*
 * Lays a side panel and a bottom panel over the player and, while they show, scales the video's
 * parent down into the corner they leave free. Both panels are taken from any earlier parent and
 * added once in init. show makes the overlay visible, tells both panels, then animates the scale
 * and calls back when it ends. hide scales back to full size first and only then tells the panels,
 * hides the overlay and calls back. hideImmediately cancels the animation and resets the scale at
 * once.
 */
package com.alletec.doris.ui.view.overlay

import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.overlay.base.IOverlayContentView

/**
 * An overlay with a side panel and a bottom panel: while shown, the video ([parent], holding the
 * surface) shrinks into the remaining top corner, and grows back when it hides.
 */
class ExpandedOverlay(
    private val parent: ViewGroup,
    private val surfaceView: SurfaceView,
    private val side: IOverlayContentView,
    private val bottom: IOverlayContentView,
    private val isRtl: Boolean,
) : BaseOverlay(parent.context) {

    /**
     * Fixed at construction, e.g. a 1920 by 1080 screen gives a 576-pixel side and a 324-pixel
     * bottom.
     */
    private val sideWidth = (screenWidth * SIDE_RATIO).toInt()
    private val bottomHeight = (screenHeight * BOTTOM_RATIO).toInt()

    init {
        listOf(side.getAsView(), bottom.getAsView()).forEach { (it.parent as? ViewGroup)?.removeView(it) }
        addView(
            side.getAsView(),
            LayoutParams(sideWidth, LayoutParams.MATCH_PARENT, if (isRtl) Gravity.START else Gravity.END),
        )
        addView(
            bottom.getAsView(),
            LayoutParams(screenWidth - sideWidth, bottomHeight, Gravity.BOTTOM or if (isRtl) Gravity.END else Gravity.START),
        )
    }

    override fun getType(): Type = Type.EXPANDED

    override fun getContentViews(): List<IOverlayContentView> = listOf(side, bottom)

    override fun show(onShown: Runnable) {
        visibility = VISIBLE
        side.onShow()
        bottom.onShow()
        // Keeps the width beside the side panel, e.g. (1920 - 576) / 1920 = 0.7 on both axes;
        // coerceAtLeast avoids dividing by zero.
        val scale = (screenWidth - sideWidth).toFloat() / screenWidth.coerceAtLeast(1)
        // Pivoting on the top leading corner shrinks the video away from both panels.
        parent.pivotX = if (isRtl) parent.width.toFloat() else 0f
        parent.pivotY = 0f
        parent.animate().scaleX(scale).scaleY(scale).setDuration(DURATION_MS.toLong()).withEndAction(onShown).start()
    }

    override fun hide(onHidden: Runnable) {
        parent.animate().scaleX(1f).scaleY(1f).setDuration(DURATION_MS.toLong()).withEndAction {
            side.onHide()
            bottom.onHide()
            visibility = GONE
            onHidden.run()
        }.start()
    }

    override fun hideImmediately(onHidden: Runnable) {
        parent.animate().cancel()
        parent.scaleX = 1f
        parent.scaleY = 1f
        side.onHide()
        bottom.onHide()
        super.hideImmediately(onHidden)
    }

    /** The video keeps its place when rotated only if the surface is still shown. */
    override fun shouldDismissOnRotation(): Boolean = surfaceView.visibility != View.VISIBLE

    private companion object {
        const val SIDE_RATIO = 0.3f
        const val BOTTOM_RATIO = 0.3f
    }
}
