/*
 * Shows ad choices info in a focusable popup pinned to the top-end corner of a parent view. The
 * content is an image, or alt text when there is no image URL or loading fails. create inflates
 * the layout and passes it to the private constructor, which finds the child views and wires the
 * close button. show sizes the panel, binds the content, displays the popup and focuses close. The
 * dismiss listener clears the image and reports onDismissed to the output.
 */
package com.alletec.doris.ui.view.dialog.tv

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.alletec.doris.entity.DorisAdChoicesInfo
import com.alletec.doris.ui.R
import com.alletec.doris.ui.utils.GlideImageLoader
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.ScreenUtils

/**
 * The last PopupWindow argument makes the popup focusable, so it receives key input such as D-pad
 * presses.
 */
class TvAdChoicesDialog private constructor(parentView: View, view: View, viewModel: DorisViewModel) : PopupWindow(
    view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true
) {
    companion object {
        @JvmStatic
        fun create(parentView: View, viewModel: DorisViewModel): TvAdChoicesDialog {
            val view = LayoutInflater.from(parentView.context).inflate(R.layout.tv_ad_choices_dialog_layout, null)
            return TvAdChoicesDialog(parentView, view, viewModel)
        }
    }
    
    interface Output {
        fun onShown() {}
        fun onDismissed() {}
    }
    
    private val parentView: View = parentView
    private val imageView: ImageView = contentView.findViewById(R.id.ad_choices_image)
    private val altTextView: TextView = contentView.findViewById(R.id.ad_choices_alt)
    private val closeButton: TextView = contentView.findViewById(R.id.ad_choices_close)
    
    private var output: Output? = null
    
    init {
        closeButton.text = viewModel.translationViewModel["adsClose"]
        
        closeButton.setOnClickListener {
            dismiss()
        }
        
        setOnDismissListener {
            GlideImageLoader.clearImage(contentView.context, imageView)
            output?.onDismissed()
        }
    }
    
    fun setOutput(output: Output?) {
        this.output = output
    }
    
    fun show(info: DorisAdChoicesInfo) {
        // If the popup is already showing, this dismisses it first. The dismiss listener then
        // clears the image and reports onDismissed before the new onShown.
        dismiss()
        applyPanelSize(parentView, info)
        bindAdChoicesInfo(info)
        showAtLocation(parentView, Gravity.TOP or Gravity.END, 0, 0)
        closeButton.requestFocus()
        output?.onShown()
    }
    
    private fun bindAdChoicesInfo(info: DorisAdChoicesInfo) {
        val imageUrl = info.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            loadImage(imageUrl, info.altText)
        } else {
            showAltText(info.altText)
        }
    }
    
    private fun showAltText(text: String?) {
        imageView.visibility = View.GONE
        altTextView.visibility = View.VISIBLE
        altTextView.text = text
    }
    
    private fun loadImage(url: String, altText: String?) {
        altTextView.visibility = View.GONE
        altTextView.text = null
        imageView.visibility = View.VISIBLE
        
        // Falls back to the alt text when the image cannot be loaded
        GlideImageLoader.loadImage(contentView.context, imageView, url) {
            showAltText(altText)
        }
    }
    
    private fun applyPanelSize(parent: View, info: DorisAdChoicesInfo) {
        val context = contentView.context
        val minWidth = ScreenUtils.dpToPx(context, 240f)
        // Width is clamped between 240dp and half the parent's measured width, and the upper bound
        // is raised to the minimum when half is smaller. For example, a 1920px parent with a 480px
        // minimum gives a 960px maximum. Then info.width 1200 becomes 960, and info.width 0 also
        // uses 960.
        val maxWidth = (parent.measuredWidth * 0.5f).toInt().coerceAtLeast(minWidth)
        val width = if (info.width > 0) info.width else maxWidth
        
        setWidth(width.coerceAtLeast(minWidth).coerceAtMost(maxWidth))
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
