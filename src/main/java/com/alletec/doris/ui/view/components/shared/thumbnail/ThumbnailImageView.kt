package com.alletec.doris.ui.view.components.shared.thumbnail

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

/**
 * An image view that loads a URL through Glide with a cross-fade and keeps the URL so it can
 * reload later. An empty URL means nothing has been requested yet.
 */
class ThumbnailImageView : AppCompatImageView {
    private var thumbnailUrl: String = ""
    
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    
    fun loadThumbnail(imageUrl: String) {
        thumbnailUrl = imageUrl
        loadImage(imageUrl)
    }
    
    private fun loadImage(imageUrl: String) {
        Glide.with(this)
            .load(imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(this)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        
        // Glide sizes a request to the view's current dimensions, so a reload after a resize
        // fetches at the new size. isShown is false if this view or any ancestor is not visible.
        if (isShown && thumbnailUrl.isNotEmpty()) {
            loadImage(thumbnailUrl)
        }
    }
}
