/*
 * Lays out the minibar's metadata block as a vertical stack. The title sits on top, and below it a
 * horizontal row holds the audio wave icon followed by the cast-state view. The three child views
 * can be passed in or default to new instances, and they stay reachable as public properties.
 * Construction relies on order: init() creates the outer container, and the init block then fills
 * it. The init block creates castStateRow before adding the wave and cast views to it.
 */
package com.alletec.doris.ui.view.components.mobile.metadata

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.alletec.doris.ui.view.components.mobile.cast.MinibarCastStateView
import com.alletec.doris.ui.view.components.mobile.waveicon.AudioWaveView
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.dpToPx

internal class MinibarMetadataInfoView(
  parent: ViewGroup,
  viewModel: DorisViewModel,
  val titleView: MobileTitleView = MobileTitleView(parent, viewModel),
  val audioWaveView: AudioWaveView = AudioWaveView(parent, viewModel),
  val castStateView: MinibarCastStateView = MinibarCastStateView(parent, viewModel)
) : BaseView(parent, viewModel) {

  private lateinit var container: LinearLayout
  private lateinit var castStateRow: LinearLayout

  /**
   * Everything here adds to container, so container must already have been created by init().
   * Creating the row before the wave and cast views is required, because both are added to
   * castStateRow.
   */
  init {
    initTitle()
    initCastStateRow()
    initAudioWaveView()
    initCastStateView()
  }

  override fun init() {
    container = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
    }
    addView(container, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
  }

  private fun initTitle() {
    container.addView(
      titleView,
      LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    )
  }

  private fun initCastStateRow() {
    castStateRow = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      // Centres the small wave icon vertically against the taller cast-state text.
      gravity = Gravity.CENTER_VERTICAL
    }
    container.addView(castStateRow, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
  }

  private fun initAudioWaveView() {
    // Forcing LTR keeps the wave drawing the same way round in right-to-left locales.
    audioWaveView.layoutDirection = View.LAYOUT_DIRECTION_LTR
    castStateRow.addView(
      audioWaveView,
      LinearLayout.LayoutParams(dpToPx(11), dpToPx(9)).apply {
        marginStart = dpToPx(2)
        marginEnd = dpToPx(4)
      }
    )
  }

  private fun initCastStateView() {
    castStateRow.addView(
      castStateView,
      LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    )
  }

}
