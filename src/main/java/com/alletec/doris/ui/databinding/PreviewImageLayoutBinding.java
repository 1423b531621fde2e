/*
 * Binds the preview image layout, in which all four children are optional. Each child field may be
 * null, and bind never throws when a child is missing. inflate adds the layout into the given
 * parent and binds that parent, so the parent is the root. Callers must check each field for null
 * before use, because a null here only means that ID was not present under the root.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class PreviewImageLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @Nullable
  public final ImageView imagePreview;

  @Nullable
  public final View imagePreviewGradient;

  @Nullable
  public final ImageView imageView;

  @Nullable
  public final TextView textPreview;

  private PreviewImageLayoutBinding(@NonNull View rootView, @Nullable ImageView imagePreview,
      @Nullable View imagePreviewGradient, @Nullable ImageView imageView,
      @Nullable TextView textPreview) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.imagePreviewGradient = imagePreviewGradient;
    this.imageView = imageView;
    this.textPreview = textPreview;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This is the only exception this file's code throws itself; bind accepts any view, including
    // one with none of the four IDs.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached to parent, so the lookups in bind search parent's subtree and getRoot
    // returns parent.
    inflater.inflate(R.layout.preview_image_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static PreviewImageLayoutBinding bind(@NonNull View rootView) {
    // Children that are not found stay null.
    ImageView imagePreview = ViewBindings.findChildViewById(rootView, R.id.image_preview);
    View imagePreviewGradient = ViewBindings.findChildViewById(rootView, R.id.image_preview_gradient);
    ImageView imageView = ViewBindings.findChildViewById(rootView, R.id.imageView);
    TextView textPreview = ViewBindings.findChildViewById(rootView, R.id.text_preview);

    // Some or all children may be null, and the object is still built; with none of the four IDs
    // present, the result holds only the root.
    return new PreviewImageLayoutBinding(rootView, imagePreview, imagePreviewGradient, imageView,
        textPreview);
  }
}
