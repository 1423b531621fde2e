/*
 * Adds horizontal spacing between playlist items in a RecyclerView. With a width of 8, the first
 * item gets 8 on its right, the last item 8 on its left, and each middle item 8 on both sides.
 */
package com.alletec.doris.ui.view.components.mobile.playlist;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MobilePlaylistItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceWidth;

    public MobilePlaylistItemDecoration(int horizontalSpaceWidth) {
        this.horizontalSpaceWidth = horizontalSpaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Without an adapter there is no item count from which to find the last item, so no
        // offsets are set.
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // A single-item list takes this branch, so its only item gets right spacing only.
        if (position == 0) {
            // first item
            outRect.right = horizontalSpaceWidth;
        } else if (position == parent.getAdapter().getItemCount() - 1) {
            // last item
            outRect.left = horizontalSpaceWidth;
        } else {
            // middle
            outRect.right = horizontalSpaceWidth;
            outRect.left = horizontalSpaceWidth;
        }
    }
}
