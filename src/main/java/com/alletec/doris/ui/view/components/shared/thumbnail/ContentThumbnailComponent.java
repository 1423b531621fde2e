/*
 * Shows the thumbnail view through the base show, then reloads its image from the current metadata
 * every time it is shown.
 */
package com.alletec.doris.ui.view.components.shared.thumbnail;

import com.alletec.doris.ui.view.components.shared.thumbnail.base.BaseContentThumbnailComponent;

public class ContentThumbnailComponent extends
        BaseContentThumbnailComponent<ContentThumbnailView> {

    public ContentThumbnailComponent(ContentThumbnailView view) {
        super(view);
    }

    @Override
    public void show() {
        super.show();
        view.loadThumbnail();
    }

}
