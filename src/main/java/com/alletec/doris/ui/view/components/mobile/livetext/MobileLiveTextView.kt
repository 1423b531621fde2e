/*
 * Builds a tappable "LIVE" badge: a rounded-background TextView with a coloured dot at its start.
 * The dot's tint and the badge's visibility are recomputed from videoType and isOnLiveEdge on
 * every refreshUi. refreshUi runs at init, on video-type changes and on live-edge changes. Tapping
 * the badge asks to jump to live, but only when playback is not already at the live edge.
 * Subclasses change the outcome by overriding refreshUi or setLiveTextVisible.
 */
package com.alletec.doris.ui.view.components.mobile.livetext

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.liveBackgroundColor
import com.alletec.doris.ui.utils.liveDotColor
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx
import java.util.Locale

open class MobileLiveTextView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

  protected lateinit var liveTextView: TextView
  protected var isOnLiveEdge: Boolean = false
  /**
   * Read again in init(), so the value reflects the view model at the moment the view is built.
   */
  protected var videoType: VideoType = viewModel.mediaViewModel.videoType
  var onGoToLiveClicked: (() -> Unit)? = null

  override fun init() {
    // The inner text is neither clickable nor announced, so taps and accessibility focus go to the
    // outer view with its own content description.
    liveTextView = TextView(context).apply {
      layoutParams = RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)

      text = translation["live"].uppercase(Locale.getDefault())
      textAlignment = View.TEXT_ALIGNMENT_CENTER
      textSize = 12f
      background = createBackgroundDrawable()
      isAllCaps = true
      setTextColor(Color.WHITE)
      // Slot 0 of the relative compound drawables is this start dot, which refreshUi later tints
      // by index.
      setCompoundDrawablesRelative(createLiveDotDrawable(), null, null, null)
      compoundDrawablePadding = dpToPx(4f)
      // Padding is start 8 dp, top 3, end 10, bottom 3; the extra end space balances the dot on
      // the start side.
      setPaddingRelative(dpToPx(8f), dpToPx(3f), dpToPx(10f), dpToPx(3f))
      setGalrefenFont(Typeface.BOLD)
      importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
      isClickable = false
    }
    addView(liveTextView)
    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
    contentDescription = translation["ttsLiveBadge"]
    // On the live edge a tap does nothing, because there is nowhere further to jump.
    setOnClickListener {
      if (!isOnLiveEdge) {
        onGoToLiveClicked?.invoke()
      }
    }

    videoType = viewModel.mediaViewModel.videoType
    refreshUi()
  }

  /**
   * Only a change of state triggers a refresh, so repeated calls with the same value are ignored.
   */
  fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {
    if (this.isOnLiveEdge != isOnLiveEdge) {
      this.isOnLiveEdge = isOnLiveEdge
      refreshUi()
    }
  }

  override fun onVideoTypeChanged(videoType: VideoType) {
    if (this.videoType != videoType) {
      this.videoType = videoType
      refreshUi()
    }
  }

  open fun refreshUi() {
    // LIVE always uses the live dot colour. With DVR the dot is coloured only on the live edge and
    // white when behind it. Any other type leaves the tint unchanged, and setLiveTextVisible hides
    // the badge.
    if (videoType == VideoType.LIVE) {
      val liveColor = liveDotColor
      liveTextView.compoundDrawablesRelative[0].setTint(liveColor)
    } else if (videoType == VideoType.LIVE_WITH_DVR) {
      val lowLatencyColor = if (isOnLiveEdge) liveDotColor else Color.WHITE
      liveTextView.compoundDrawablesRelative[0].setTint(lowLatencyColor)
    }
    setLiveTextVisible()
  }

  protected open fun setLiveTextVisible() {
    // Shows the badge for either live type and hides it (GONE, so it takes no space) otherwise.
    val shouldVisible = videoType == VideoType.LIVE || videoType == VideoType.LIVE_WITH_DVR
    liveTextView.visibility = if (shouldVisible) View.VISIBLE else View.GONE
  }

  private fun createLiveDotDrawable(): Drawable {
    val size = dpToPx(4f)
    return ShapeDrawable(OvalShape()).apply {
      // Explicit bounds are required because drawables passed to setCompoundDrawablesRelative are
      // drawn at their own bounds, here 4 by 4 dp.
      setBounds(0, 0, size, size)
      paint.color = ResourcesCompat.getColor(resources, R.color.color_main_text, context.theme)
    }
  }

  private fun createBackgroundDrawable(): Drawable {
    val radius = dpToPx(2f).toFloat()
    // RoundRectShape takes an x/y radius pair for each of the four corners, hence eight equal
    // values of 2 dp.
    val outerRadii = FloatArray(8) { radius }
    return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
      paint.color = liveBackgroundColor
    }
  }
}
