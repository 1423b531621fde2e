/*
 * Adds a loading flag and a margin rule to the mobile live badge for use in the minibar. A loading
 * change triggers the same refreshUi path as live-edge or video-type changes. That path reapplies
 * the tint and visibility from the parent class, then posts an end-margin change.
 */
package com.alletec.doris.ui.view.components.mobile.livetext

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import android.view.ViewGroup

class MinibarLiveTextView(parent: ViewGroup, viewModel: DorisViewModel) : MobileLiveTextView(parent, viewModel) {

  private var isLoading: Boolean = false

  /**
   * Refreshes only on an actual change, so repeated calls with the same value cost nothing.
   */
  fun setIsLoading(isLoading: Boolean) {
    if (this.isLoading != isLoading) {
      this.isLoading = isLoading
      refreshUi()
    }
  }

  override fun refreshUi() {
    super.refreshUi()

    // Posted so the margin is applied to the view's current layout params
    post {
      // LIVE sits flush at the end with no margin. Every other type, DVR included, gets a 42 dp
      // end margin.
      if (videoType == VideoType.LIVE) {
        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = 0
        this.layoutParams = layoutParams
      } else {
        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = dpToPx(42)
        this.layoutParams = layoutParams
      }
    }
  }

  /**
   * Replaces the parent rule. LIVE is shown only while not loading, LIVE_WITH_DVR is always shown,
   * and any other type hides the badge.
   */
  override fun setLiveTextVisible() {
    val shouldVisible = if (videoType == VideoType.LIVE) {
      !isLoading
    } else {
      videoType == VideoType.LIVE_WITH_DVR
    }
    liveTextView.visibility = if (shouldVisible) View.VISIBLE else View.GONE
  }
}
