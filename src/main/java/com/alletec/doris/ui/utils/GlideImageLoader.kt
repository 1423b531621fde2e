package com.alletec.doris.ui.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** Loads a remote image into an ImageView through Glide, and drops it again. */
object GlideImageLoader {

    /** onFailed runs on the main thread when the image can't be loaded; the view is left empty. */
    fun loadImage(context: Context, imageView: ImageView, url: String, onFailed: () -> Unit) {
        Glide.with(context)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
                ): Boolean {
                    onFailed()
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean = false
            })
            .into(imageView)
    }

    /** Cancels a pending load into the view and clears what it shows. */
    fun clearImage(context: Context, imageView: ImageView) {
        Glide.with(context).clear(imageView)
    }
}
