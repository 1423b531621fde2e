/*
 * Inflates the thumbnail layout into itself and loads the view model's metadata thumbnail URL into
 * the image view, both when the metadata changes and when the owning component calls loadThumbnail
 * on show.
 */
package com.alletec.doris.ui.view.components.shared.thumbnail;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.base.BaseView;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;

public class ContentThumbnailView extends BaseView {

    private ThumbnailImageView imageView;

    public ContentThumbnailView(ViewGroup parent, DorisViewModel viewModel) {
        super(parent, viewModel);
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.component_thumbnail, ContentThumbnailView.this);
        imageView = findViewById(R.id.image_thumbnail);
    }

    @Override
    public void onMetadataViewModelChanged() {
        super.onMetadataViewModelChanged();
        loadThumbnail();
    }

    public void loadThumbnail() {
        // Does nothing until init has found the image view.
        if (imageView != null) {
            String url = viewModel.metadataViewModel.thumbnailUrl;
            // A null URL is passed on as an empty string, so the image view never receives null
            // from here.
            url = url == null ? "" : url;
            imageView.loadThumbnail(url);
        }
    }
}
