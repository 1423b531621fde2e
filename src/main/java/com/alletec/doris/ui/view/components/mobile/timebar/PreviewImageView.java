/*
 * Shows a preview image in one of two modes. An annotation's remote thumbnail is shown with a
 * gradient and the annotation's name, while a plain bitmap frame is shown with both hidden. Every
 * constructor inflates the layout and looks up the child views before any show call can use them.
 */
package com.alletec.doris.ui.view.components.mobile.timebar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.alletec.doris.ui.R;
import com.alletec.doris.ui.entity.annotation.Annotation;

public class PreviewImageView extends RelativeLayout {
    private ColorDrawable imagePreviewPlaceholder;
    private View imagePreviewGradient;
    private ImageView imagePreview;
    private TextView titleTextView;

    public PreviewImageView(Context context) {
        super(context);
        init();
    }

    public PreviewImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.preview_image_layout, this);

        // A single black placeholder is shared by both loaders and stays visible until Glide
        // delivers the image.
        imagePreviewPlaceholder = new ColorDrawable(Color.BLACK);
        imagePreviewGradient = findViewById(R.id.image_preview_gradient);
        imagePreview = findViewById(R.id.image_preview);
        titleTextView = findViewById(R.id.text_preview);
    }

    public void showAnnotation(@Nullable Annotation annotation) {
        // A null annotation leaves the previously shown image and title untouched.
        if (annotation == null) {
            return;
        }

        // The thumbnail is loaded asynchronously and center-cropped to fill the preview.
        Glide.with(this)
                .load(annotation.getThumbnailUrl())
                .placeholder(imagePreviewPlaceholder)
                .centerCrop()
                .into(imagePreview);

        // Gradient and title are shown together here and hidden together in showBif, so switching
        // between the two modes always leaves the matching overlay.
        imagePreviewGradient.setVisibility(VISIBLE);
        titleTextView.setVisibility(VISIBLE);
        titleTextView.setText(annotation.getName());
    }

    public void showBif(@Nullable Bitmap bif) {
        if (bif == null) {
            return;
        }

        Glide.with(this)
                .load(bif)
                .placeholder(imagePreviewPlaceholder)
                .centerCrop()
                .into(imagePreview);

        // Bitmap frames carry no name, so the title and its gradient are hidden. The old title
        // text stays set but invisible.
        imagePreviewGradient.setVisibility(GONE);
        titleTextView.setVisibility(GONE);
    }

}
