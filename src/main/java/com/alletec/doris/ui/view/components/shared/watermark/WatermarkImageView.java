/*
 * Draws a watermark image over the player, sized as a fraction of the screen width or of the video
 * height and pinned to a corner of the content area. loadWatermark checks the watermark from
 * metadata, applies opacity, size, gravity and margins, then loads the image with Glide from a URL
 * rewritten for that size. While attached, it listens to contentView's layout changes and
 * recomputes the margins so the watermark follows the content area inside the root. A
 * configuration change recomputes width and height. The watermark is read at construction and
 * again on every metadata change.
 */
package com.alletec.doris.ui.view.components.shared.watermark;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.alletec.doris.ui.R;
import com.alletec.doris.ui.entity.watermark.WatermarkImage;
import com.alletec.doris.ui.view.components.shared.base.BaseView;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;
import com.alletec.doris.utils.ScreenUtils;

public class WatermarkImageView extends BaseView implements View.OnLayoutChangeListener {

    /**
     * Added past the content edge on every side; subclasses can change it through getMarginPx.
     */
    private static final int MARGIN_PX = 24;
    private static final float OPACITY = 0.75f;

    private ImageView imageWatermark;
    protected WatermarkImage watermark;
    private final ViewGroup contentView;
    private final ViewGroup rootView;

    public WatermarkImageView(ViewGroup parent, ViewGroup contentView, DorisViewModel viewModel) {
        super(parent, viewModel);
        // May be null or invalid here; every user checks isValid before reading it.
        watermark = viewModel.metadataViewModel.watermarkImage;
        this.contentView = contentView;
        this.rootView = parent;
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_watermark_image,
                WatermarkImageView.this);
        imageWatermark = findViewById(R.id.image_view_watermark);
    }

    @Override
    public void onMetadataViewModelChanged() {
        watermark = viewModel.metadataViewModel.watermarkImage;
        loadWatermark();
    }

    /**
     * Returns false without touching the view when the watermark is invalid, which keeps
     * WatermarkImageComponent from showing it.
     */
    public boolean loadWatermark() {
        if (!WatermarkImage.isValid(watermark)) {
            return false;
        }
        applyStyle(watermark);
        Glide.with(WatermarkImageView.this).load(replaceUrl(watermark.getUrl()))
                .into(imageWatermark);
        return true;
    }

    private void applyStyle(WatermarkImage watermark) {
        if (!WatermarkImage.isValid(watermark)) {
            return;
        }

        setAlpha(OPACITY);

        int targetSize = getTargetSize();
        // Only the chosen dimension gets the computed size and the other wraps content; for
        // example WIDTH with a target of 192 gives width 192 and height WRAP_CONTENT.
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                watermark.getDimension() == WatermarkImage.Dimension.WIDTH ? targetSize
                        : ViewGroup.LayoutParams.WRAP_CONTENT,
                watermark.getDimension() == WatermarkImage.Dimension.HEIGHT ? targetSize
                        : ViewGroup.LayoutParams.WRAP_CONTENT);
        adjustMargin(layoutParams);

        // A null position falls back to top right; the default branch leaves gravity unset.
        WatermarkImage.Position watermarkPosition = watermark.getPosition() == null ?
                WatermarkImage.Position.TOP_RIGHT : watermark.getPosition();

        switch (watermarkPosition) {
            case BOTTOM_LEFT:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case BOTTOM_RIGHT:
                layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case TOP_LEFT:
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case TOP_RIGHT:
                layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            default:
                break;
        }
        setLayoutParams(layoutParams);
    }

    protected int getTargetSize() {
        if (!WatermarkImage.isValid(watermark)) {
            return -1;
        }

        int screenWidth = ScreenUtils.getRealScreenWidth(getContext());

        // Fullscreen uses the real screen height; otherwise the height assumes 16:9 video at full
        // screen width, for example 1080 * 9 / 16 = 607 with integer division.
        boolean fullscreen = viewModel.screenStateViewModel.displayType.isMax();
        int targetHeight =
                fullscreen ? ScreenUtils.getRealScreenHeight(getContext())
                        : ScreenUtils.getRealScreenWidth(getContext()) * 9 / 16;

        float targetDimension = watermark.getDimension() == WatermarkImage.Dimension.WIDTH ? screenWidth
                * watermark.getSizeRatio() : targetHeight * watermark.getSizeRatio();

        // The cast truncates, so HEIGHT with ratio 0.1 and a height of 607 gives 60.7 and then 60.
        return (int) targetDimension;
    }

    private String replaceUrl(String url) {
        if (url != null && WatermarkImage.isValid(watermark)) {
            int targetSize = getTargetSize();
            String downscaleSize =
                    watermark.getDimension() == WatermarkImage.Dimension.WIDTH ? targetSize + "xAUTO"
                            : "AUTOx" + targetSize;
            // Swaps the first "original" in the URL for a size token such as "192xAUTO" or
            // "AUTOx60"; a URL without that word comes back unchanged.
            return url.replaceFirst("original", downscaleSize);
        }
        return null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!WatermarkImage.isValid(watermark)) {
            return;
        }
        int targetSize = getTargetSize();
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) getLayoutParams();
        layoutParams.width = watermark.getDimension() == WatermarkImage.Dimension.WIDTH ? targetSize
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = watermark.getDimension() == WatermarkImage.Dimension.HEIGHT ?
                targetSize : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removed again on detach, so contentView does not keep calling this view after it leaves
        // the window.
        contentView.addOnLayoutChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        contentView.removeOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {

        // Only the margins are recomputed; size and gravity stay as applyStyle set them.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) getLayoutParams();
        adjustMargin(layoutParams);
        setLayoutParams(layoutParams);
    }

    private void adjustMargin(CoordinatorLayout.LayoutParams params) {
        Rect contentViewRect = new Rect();
        contentView.getGlobalVisibleRect(contentViewRect);

        Rect rootViewRect = new Rect();
        rootView.getGlobalVisibleRect(rootViewRect);

        // Each margin is the gap between the root and content edges on that side plus the fixed
        // margin, so the watermark sits inside the content area; a root right of 1080 and a
        // content right of 1000 give 80 + 24 = 104.
        params.rightMargin = Math.abs(rootViewRect.right - contentViewRect.right) + getMarginPx();
        params.topMargin = Math.abs(rootViewRect.top - contentViewRect.top) + getMarginPx();
        params.leftMargin = Math.abs(rootViewRect.left - contentViewRect.left) + getMarginPx();
        params.bottomMargin = Math.abs(rootViewRect.bottom - contentViewRect.bottom) + getMarginPx();
    }

    protected int getMarginPx() {
        return MARGIN_PX;
    }

}
