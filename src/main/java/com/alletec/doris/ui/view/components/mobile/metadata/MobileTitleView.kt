/*
 * Shows the media title as one line that scrolls as a marquee when it is too long. The text comes
 * from metadataViewModel.title. It is read once, posted after the view is built, and read again
 * whenever the metadata view model changes. The component layer can also set it directly.
 */
package com.alletec.doris.ui.view.components.mobile.metadata

import android.text.TextUtils
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import android.widget.TextView
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.setGalrefenFont
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.getColorCompat

class MobileTitleView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

  private lateinit var titleTextView: TextView

  override fun init() {
    initTitleTextView()
    // Posting defers the first read until after construction and queued layout work, so the title
    // is not set while the view is still being built.
    post { setTitle(viewModel.metadataViewModel.title) }
  }

  fun setTitle(title: String?) {
    // A null title clears the text.
    titleTextView.text = title
  }

  override fun onMetadataViewModelChanged() {
    setTitle(viewModel.metadataViewModel.title)
  }

  private fun initTitleTextView() {
    titleTextView = TextView(context).apply {
      textSize = 14f
      isSingleLine = true
      ellipsize = TextUtils.TruncateAt.MARQUEE
      // -1 repeats the marquee forever.
      marqueeRepeatLimit = -1
      // A single-line marquee only scrolls while its TextView is selected, so selection is forced
      // on here without focus.
      isSelected = true
      setHorizontallyScrolling(true)
      isHorizontalFadingEdgeEnabled = true
      setTextColor(getColorCompat(R.color.color_main_text))
      setGalrefenFont()
    }

    addView(titleTextView, RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
  }
}
