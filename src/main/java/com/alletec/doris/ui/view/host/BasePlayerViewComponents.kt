/*
 * Base for a player's set of UI components, fanning display-type and video-type changes out to
 * every component in the subclass's list. It also shows the ad overlay only in some display types
 * and clears the views added around the player's core layout.
 */
package com.alletec.doris.ui.view.host

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

abstract class BasePlayerViewComponents(
    protected val rootView: CoordinatorLayout,
    protected val parentView: ConstraintLayout,
    protected val contentView: AspectRatioFrameLayout,
    protected val viewModel: DorisViewModel,
    protected val adOverlayFrameLayout: ViewGroup?
) {

    protected abstract val components: List<BaseComponent<*>>

    val activeLayoutDirection: Int
        get() = if (viewModel.screenStateViewModel.isLayoutDirectionRtl) {
            View.LAYOUT_DIRECTION_RTL
        } else {
            View.LAYOUT_DIRECTION_LTR
        }

    open fun onDisplayTypeChanged(newDisplayType: DisplayType) {
        // Visible only for REGULAR and MAX, GONE for every other type; a null overlay is skipped.
        adOverlayFrameLayout?.visibility = if (listOf(DisplayType.REGULAR, DisplayType.MAX).contains(newDisplayType)) View.VISIBLE else View.GONE
        components.forEach { it.onDisplayTypeChanged(newDisplayType) }
    }

    open fun onVideoTypeChanged(videoType: VideoType) {
        components.forEach { it.onVideoTypeChanged(videoType) }
    }

    open fun onTogglesViewModelChanged() {
    }

    fun removeAllViews() {
        // Walks from the last index down so that removing a child never shifts the children not
        // yet visited.
        for (index in (rootView.childCount - 1) downTo 0) {
            val child = rootView.getChildAt(index)
            // The parent, content and ad overlay views stay attached to the root; the parent is
            // emptied below instead.
            if (child != parentView && child != contentView && child != adOverlayFrameLayout) {
                rootView.removeViewAt(index)
            }
        }
        parentView.removeAllViews()
    }

}
