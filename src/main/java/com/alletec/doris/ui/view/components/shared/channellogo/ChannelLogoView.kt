package com.alletec.doris.ui.view.components.shared.channellogo

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.bumptech.glide.Glide

/** The channel's logo on the TV and VR players; hidden while the metadata has no logo URL. */
@SuppressLint("ViewConstructor")
class ChannelLogoView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_channel_logo, this)
        loadImage()
    }

    override fun onMetadataViewModelChanged() {
        loadImage()
    }

    private fun loadImage() {
        val url = viewModel.metadataViewModel.channelLogoUrl
        val imageView = findViewById<ImageView>(R.id.channelLogoImageView)!!
        imageView.isVisible = !url.isNullOrEmpty()
        if (!url.isNullOrEmpty()) Glide.with(imageView).load(url).into(imageView)
    }
}
