/*
 * Wraps an expandable playlist view and forwards its drag, collapse, slide and item selection
 * events to the component's output. Showing and hiding are done through the peek height, which is
 * 80 while shown and 0 while hidden. Leaving the max display type closes an expanded list.
 */
package com.alletec.doris.ui.view.components.mobile.playlist;

import android.view.View;

import com.alletec.doris.entity.QueueItem;
import com.alletec.doris.ui.view.components.mobile.playlist.base.BasePlaylistComponent;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

/**
 * Mobile implementation of {@link BasePlaylistComponent}.
 */
public class MobilePlaylistComponent extends BasePlaylistComponent<MobilePlaylistView> {

    public MobilePlaylistComponent(MobilePlaylistView view) {
        super(view);
        this.view.setOutput(new MobilePlaylistView.Output() {
            @Override
            public void onDragging() {
                // Dragging is reported only as a general interaction, not as an event of its own.
                output.onInteraction();
            }

            @Override
            public void onCollapsed() {
                MobilePlaylistComponent.this.output.onCollapsed();
            }

            @Override
            public void onSlide(float slideOffset, int newState) {
                MobilePlaylistComponent.this.output.onSlide(slideOffset, newState);
            }

            @Override
            public void onPlaylistItemSelected(QueueItem item) {
                MobilePlaylistComponent.this.output.onPlaylistItemSelected(item);
            }
        });
    }

    @Override
    public void collapse() {
        view.collapse();
    }

    @Override
    public void show() {
        view.setPeekHeight(80);
        super.show();
    }

    @Override
    public void hide() {
        // Collapses first so an expanded list does not stay open behind the hidden view. Unlike
        // show, this does not call the base class.
        view.collapse();
        view.setPeekHeight(0);
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setListPadding(int l, int t, int r, int b) {
        view.setListPadding(l, t, r, b);
    }

    @Override
    public void onDisplayTypeChanged(DisplayType displayType) {
        // Leaving the max display type while the list is expanded hides it and then sets it to
        // GONE instead of INVISIBLE.
        if(!displayType.isMax() && view.isExpanded()) {
            hide();
            view.setVisibility(View.GONE);
        }
    }

}
