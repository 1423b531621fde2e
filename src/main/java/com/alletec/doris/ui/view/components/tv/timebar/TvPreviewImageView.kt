/*
 * Inflates a preview layout into itself and shows a given bitmap in its image view through Glide.
 * The image is center-cropped and given rounded corners with an 8 px radius. Every constructor
 * calls init, so the lateinit image view and the black placeholder are set before showBif can run.
 */
package com.alletec.doris.ui.view.components.tv.timebar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.alletec.doris.ui.R

class TvPreviewImageView : RelativeLayout {
    constructor(context: Context) : super(context) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private lateinit var imagePreview: ImageView
    private lateinit var imagePreviewPlaceholder: ColorDrawable

    private fun init() {
        val view = LayoutInflater.from(context).inflate(R.layout.preview_image_layout, this)
        imagePreviewPlaceholder = ColorDrawable(Color.BLACK)
        imagePreview = view.findViewById(R.id.imageView)
    }

    fun showBif(bitmap: Bitmap?) {
        // A null bitmap leaves whatever image is already shown in place.
        if (bitmap == null) return

        Glide.with(imagePreview)
            .load(bitmap)
            .placeholder(imagePreviewPlaceholder)
            .apply(RequestOptions().transform(CenterCrop(), RoundedCorners(8)))
            .into(imagePreview)
    }
}
