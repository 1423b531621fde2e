/*
 * Shows the channel logo from the metadata view model, loading the image with Glide on init and
 * again each time the metadata changes.
 */
package com.alletec.doris.ui.view.components.mobile.channellogo

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.alletec.doris.ui.R
import com.alletec.doris.ui.view.components.shared.base.BaseView
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

class MobileChannelLogoView(parent: ViewGroup, viewModel: DorisViewModel) : BaseView(parent, viewModel) {

    override fun init() {
        LayoutInflater.from(context).inflate(R.layout.component_channel_logo, this)
        loadImage()
    }

    override fun onMetadataViewModelChanged() {
        loadImage()
    }

    private fun loadImage() {
        val channelLogoUrl = viewModel.metadataViewModel.channelLogoUrl
        // The !! throws if the inflated layout has no channelLogoImageView, and the view is hidden
        // when the URL is null or empty.
        val channelLogoImageView = findViewById<ImageView>(R.id.channelLogoImageView)!!.apply {
            isVisible = !channelLogoUrl.isNullOrEmpty()
        }

        // Glide.with(view) ties the request to that view, and into replaces any earlier request on
        // the same ImageView.
        if (!channelLogoUrl.isNullOrEmpty()) {
            Glide.with(channelLogoImageView)
                .load(channelLogoUrl)
                .into(channelLogoImageView)
        }
    }
}
