package com.alletec.doris.ui.view.host

import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.common.AdOverlayInfo
import androidx.media3.common.AdViewProvider
import androidx.media3.common.text.Cue
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.SubtitleView

/**
 * The player's surfaces inside a [DorisCoordinatorLayout]. It adds to that layout, bottom to top:
 * the content frame (video surface, a second surface for ads, subtitles, the shutter), the ad
 * view group, and itself, the layer that player UIs put their controls on.
 */
@UnstableApi
open class PlayerSurfaceHost(private val coordinatorLayout: DorisCoordinatorLayout) :
    ConstraintLayout(coordinatorLayout.context), AdViewProvider {

    val contentFrame: AspectRatioFrameLayout = AspectRatioFrameLayout(context)

    val aspectRatioFrameLayout: AspectRatioFrameLayout get() = contentFrame

    val surfaceView: SurfaceView = SurfaceView(context)

    /** A second surface, hidden until an extension (e.g. client-side ads) plays on it. */
    val secondarySurfaceView: SurfaceView = SurfaceView(context)

    val subtitleView: SubtitleView = SubtitleView(context)

    /** Covers the video (black) until the first frame, and while casting. */
    val shutterView: View = View(context)

    private val adFrame: FrameLayout = FrameLayout(context)

    init {
        id = generateViewId()
        contentFrame.id = generateViewId()
        adFrame.id = generateViewId()
        shutterView.setBackgroundColor(Color.BLACK)
        secondarySurfaceView.visibility = View.GONE
        // Takes the touches its controls leave, so the player UI's gestures see whole sequences.
        isClickable = true
        contentFrame.addView(surfaceView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        contentFrame.addView(secondarySurfaceView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        contentFrame.addView(subtitleView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        contentFrame.addView(shutterView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        coordinatorLayout.addView(
            contentFrame,
            CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply { gravity = Gravity.CENTER },
        )
        coordinatorLayout.addView(adFrame, CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        coordinatorLayout.addView(this, CoordinatorLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    /** A press on a button of the ad view group below (skip, learn more) is left to that button. */
    override fun onTouchEvent(event: MotionEvent?): Boolean =
        !(event?.actionMasked == MotionEvent.ACTION_DOWN && hasButtonAt(adFrame, event.x + left - adFrame.left, event.y + top - adFrame.top)) &&
            super.onTouchEvent(event)

    private fun hasButtonAt(view: View, x: Float, y: Float): Boolean =
        view.visibility == View.VISIBLE && x >= 0 && y >= 0 && x < view.width && y < view.height &&
            (view.isClickable || view is ViewGroup && (0 until view.childCount).any { i ->
                view.getChildAt(i).let { hasButtonAt(it, x - it.left, y - it.top) }
            })

    /** The layout this host lives in (not the window's root). */
    override fun getRootView(): DorisCoordinatorLayout = coordinatorLayout

    fun setAspectRatio(aspectRatio: Float) {
        contentFrame.setAspectRatio(aspectRatio)
    }

    fun showCues(cues: List<Cue>?) {
        subtitleView.setCues(cues)
    }

    /** Where ad SDKs put their views; above the video, below the controls. */
    override fun getAdViewGroup(): FrameLayout = adFrame

    override fun getAdOverlayInfos(): List<AdOverlayInfo> = emptyList()
}
