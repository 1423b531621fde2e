/*
 * A compound preview widget that inflates minibar_preview_image_layout and exposes its image and
 * position text views. The image is filled either from an annotation's thumbnail URL or from a
 * frame bitmap through Glide, with a black placeholder while loading and centre-cropping. A null
 * input hides only the image. The position text is set separately through showPosition. In the
 * layout editor it shows sample content so the layout can be previewed.
 */
package com.alletec.doris.custom.ui.view.components.mobile.timebar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alletec.doris.custom.ui.R
import com.alletec.doris.custom.ui.entity.annotation.Annotation

class MinibarPreviewImage @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    RelativeLayout(context, attrs, defStyleAttr) {

    val previewImageView: ImageView
    val positionTextView: TextView

    /**
     * The same drawable instance is reused as the Glide placeholder for every load.
     */
    private val placeholder = ColorDrawable(Color.BLACK)

    init {
        LayoutInflater.from(context).inflate(R.layout.minibar_preview_image_layout, this)
        previewImageView = findViewById(R.id.image_preview)
        positionTextView = findViewById(R.id.text_position)

        if (isInEditMode) {
            showPosition("02:15")
            previewImageView.setImageDrawable(ColorDrawable(Color.BLACK))
        }

    }

    /**
     * A null annotation hides the image but leaves the position text as it is.
     */
    fun showAnnotation(annotation: Annotation?) {
        if (annotation != null) {
            previewImageView.visibility = VISIBLE
            Glide.with(this)
                .load(annotation.thumbnailUrl)
                .placeholder(placeholder)
                .centerCrop()
                .into(previewImageView)

        } else {
            previewImageView.visibility = GONE
        }
    }

    /**
     * The bitmap goes through the same Glide pipeline as the thumbnail URL, so it is
     * centre-cropped and shows the placeholder in the same way.
     */
    fun showBif(previewImage: Bitmap?) {
        if (previewImage != null) {
            previewImageView.visibility = VISIBLE
            Glide.with(this)
                .load(previewImage)
                .placeholder(placeholder)
                .centerCrop()
                .into(previewImageView)
        } else {
            previewImageView.visibility = GONE
        }
    }

    fun showPosition(videoPositionStr: String?) {
        positionTextView.text = videoPositionStr
    }
}
