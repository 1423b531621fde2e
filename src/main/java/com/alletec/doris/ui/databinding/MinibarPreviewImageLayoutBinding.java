/*
 * Binds the minibar preview layout, which has an image and a position text, to typed fields.
 * inflate adds the layout's views into the given parent and then binds that parent, so the parent
 * acts as the root. Both children are required, and bind throws a NullPointerException naming the
 * first ID it cannot find.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class MinibarPreviewImageLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final TextView textPosition;

  private MinibarPreviewImageLayoutBinding(@NonNull View rootView,
      @NonNull ImageView imagePreview, @NonNull TextView textPosition) {
    this.rootView = rootView;
    this.imagePreview = imagePreview;
    this.textPosition = textPosition;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static MinibarPreviewImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Explicit because the annotation is not checked at runtime; the parent is both the inflation
    // target and the view bind searches.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches to parent, so the inflated views become parent's children and parent
    // is passed on as the root.
    inflater.inflate(R.layout.minibar_preview_image_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static MinibarPreviewImageLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run image first, then text, and id always holds the ID of the last lookup; if
    // image_preview is absent the text is never looked up and the message names image_preview.
    missingId: {
      id = R.id.image_preview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.text_position;
      TextView textPosition = ViewBindings.findChildViewById(rootView, id);
      if (textPosition == null) {
        break missingId;
      }

      return new MinibarPreviewImageLayoutBinding(rootView, imagePreview, textPosition);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
