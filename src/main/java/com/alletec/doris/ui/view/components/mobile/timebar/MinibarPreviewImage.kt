package com.alletec.doris.ui.view.components.mobile.timebar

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
import com.alletec.doris.ui.R
import com.alletec.doris.ui.entity.annotation.Annotation

/**
 * An overlay with a preview image and a position label. All three constructors repeat the same
 * setup so the view works when created from code or inflated from XML, with or without a style.
 */
class MinibarPreviewImage : RelativeLayout {
    /**
     * One black drawable is reused as the placeholder for every load.
     */
    private val placeholder = ColorDrawable(Color.BLACK)

    /**
     * Returns the underlying [ImageView] that the Glide renderer
     * will load thumbnails and BIFs into.
     */
    val previewImageView: ImageView

    /**
     * Returns the underlying [TextView] that displays the current position
     * of the preview in the stream.
     */
    val positionTextView: TextView

    constructor(context: Context) : super(context) {
        // The layout must contain image_preview and text_position for the lookups below.
        LayoutInflater.from(this.context).inflate(R.layout.minibar_preview_image_layout, this)
        previewImageView = findViewById(R.id.image_preview)
        positionTextView = findViewById(R.id.text_position)

        // Only in the layout editor: sample text and a black image make the preview visible
        // without playback.
        if (isInEditMode) {
            positionTextView.text = "02:15"
            previewImageView.setImageDrawable(ColorDrawable(Color.BLACK))
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(this.context).inflate(R.layout.minibar_preview_image_layout, this)
        previewImageView = findViewById(R.id.image_preview)
        positionTextView = findViewById(R.id.text_position)

        if (isInEditMode) {
            positionTextView.text = "02:15"
            previewImageView.setImageDrawable(ColorDrawable(Color.BLACK))
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        LayoutInflater.from(this.context).inflate(R.layout.minibar_preview_image_layout, this)
        previewImageView = findViewById(R.id.image_preview)
        positionTextView = findViewById(R.id.text_position)

        if (isInEditMode) {
            positionTextView.text = "02:15"
            previewImageView.setImageDrawable(ColorDrawable(Color.BLACK))
        }
    }

    /**
     * Sets the provided thumbnail to be displayed in the preview.
     * If the [annotation] is null then the image view will be hidden.
     *
     * @param annotation The [Annotation] to get the image url from and will be set
     * on the preview its image view.
     */
    fun showAnnotation(annotation: Annotation?) {
        if (annotation != null) {
            previewImageView.visibility = VISIBLE

            // Glide.with(this) ties the request to this view. The placeholder shows until the
            // image arrives, and centerCrop fills the view by cropping any overflow.
            Glide.with(this)
                .load(annotation.thumbnailUrl)
                .placeholder(placeholder)
                .centerCrop()
                .into(previewImageView)
        } else {
            // GONE rather than INVISIBLE, so the hidden image takes no layout space.
            previewImageView.visibility = GONE
        }
    }

    /**
     * Sets the provided BIF source to be displayed in the preview.
     * If the [bitmap] is null then the image view will be hidden.
     *
     * @param bitmap The [Bitmap] that will be set
     * on the preview its image view.
     */
    fun showBif(bitmap: Bitmap?) {
        if (bitmap != null) {
            previewImageView.visibility = VISIBLE

            // Bitmaps also go through Glide, so a new load replaces any pending request on this
            // image view.
            Glide.with(this)
                .load(bitmap)
                .placeholder(placeholder)
                .centerCrop()
                .into(previewImageView)
        } else {
            previewImageView.visibility = GONE
        }
    }

    /**
     * Shows the position that will be set on the preview view.
     *
     * @param positionText The [String] that will be set
     * on the positionTextView with the preview its image view.
     */
    fun showPosition(positionText: String?) {
        // Passing null clears the label.
        positionTextView.text = positionText
    }
}
