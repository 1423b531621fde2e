/*
 * Shows a VAST ad choices icon inside a ConstraintLayout overlay. setIcon stores the icon, uses
 * its alt text as the content description, re-anchors the view to the parent's corners from the
 * icon's x and y positions, sizes it, and loads the image with Glide. The view starts hidden and
 * never shows itself; AdChoicesController reads icon back to decide when it is visible.
 */
package com.alletec.doris.common.ad.ui

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alletec.doris.common.ad.R
import com.alletec.doris.common.ad.sdk.AdvertBreakClip
import com.alletec.doris.utils.dpToPx
import com.bumptech.glide.Glide

/**
 * The ad choices (VAST industry icon) button of the ad overlay: the icon's image at its size,
 * placed at the corner its position attributes name.
 */
@SuppressLint("ViewConstructor")
class DorisAdChoicesView(parent: ViewGroup) : AppCompatImageView(parent.context) {

    /**
     * Only setIcon writes this, so it always holds the last icon passed in.
     */
    var icon: AdvertBreakClip.VastIcon? = null
        private set

    init {
        isClickable = true
        isFocusable = true
        visibility = View.GONE
        contentDescription = context.getString(R.string.doris_ui_ad_choices)
    }

    fun setIcon(icon: AdvertBreakClip.VastIcon?) {
        // Passing the same instance again does nothing, so repeated calls neither redo the layout
        // nor reload the image.
        if (this.icon === icon) return
        this.icon = icon
        if (icon == null) {
            setImageDrawable(null)
            return
        }
        // Blank or missing alt text keeps whatever description the view already had.
        icon.altText?.takeIf { it.isNotBlank() }?.let { contentDescription = it }
        (layoutParams as? ConstraintLayout.LayoutParams)?.let { params ->
            // VAST positions are "left"/"right"/"top"/"bottom" or pixel offsets; offsets count from
            // the top start corner.
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET
            params.topToTop = ConstraintLayout.LayoutParams.UNSET
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            // All four anchors are cleared first because a previous icon's anchor would otherwise
            // remain; with both start and end set, the view would sit between them instead of at
            // one corner.
            if (icon.xPosition.equals("right", ignoreCase = true)) {
                params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // A numeric x such as "12" becomes a start margin through dpToPx; "left" or any
                // other non-number gives 0.
                params.marginStart = icon.xPosition?.toIntOrNull()?.let { context.dpToPx(it) } ?: 0
            }
            if (icon.yPosition.equals("bottom", ignoreCase = true)) {
                params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            } else {
                params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                params.topMargin = icon.yPosition?.toIntOrNull()?.let { context.dpToPx(it) } ?: 0
            }
            // A width or height of 0 or less falls back to WRAP_CONTENT, so the loaded image's own
            // size is used.
            params.width = if (icon.width > 0) context.dpToPx(icon.width) else ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = if (icon.height > 0) context.dpToPx(icon.height) else ViewGroup.LayoutParams.WRAP_CONTENT
            // Reassigning layoutParams makes the new anchors and size take effect on the next
            // layout.
            layoutParams = params
        }
        if (!icon.resourceUrl.isNullOrEmpty()) {
            // Glide.with(this) ties the request to this view, and into(this) sets the drawable
            // once it loads.
            Glide.with(this).load(icon.resourceUrl).into(this)
        }
    }
}
