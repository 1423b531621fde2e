/*
 * Wraps the thumbnail layout, whose root is a single ThumbnailImageView that is also the bound
 * view. inflate creates it detached, adds it to a parent when asked, and passes it to bind. bind
 * casts the root instead of looking up children, so getRoot and imageThumbnail are the same
 * object.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.thumbnail.ThumbnailImageView;

public final class ComponentThumbnailBinding implements ViewBinding {
  @NonNull
  private final ThumbnailImageView rootView;

  /**
   * Holds the same instance as rootView.
   */
  @NonNull
  public final ThumbnailImageView imageThumbnail;

  private ComponentThumbnailBinding(@NonNull ThumbnailImageView rootView,
      @NonNull ThumbnailImageView imageThumbnail) {
    this.rootView = rootView;
    this.imageThumbnail = imageThumbnail;
  }

  @Override
  @NonNull
  public ThumbnailImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the ThumbnailImageView itself rather than the
    // parent, which is what bind expects to cast.
    View root = inflater.inflate(R.layout.component_thumbnail, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentThumbnailBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store null fields, so a null root is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is made: the root must itself be a ThumbnailImageView, or this cast throws
    // ClassCastException.
    ThumbnailImageView imageThumbnail = (ThumbnailImageView) rootView;

    return new ComponentThumbnailBinding((ThumbnailImageView) rootView, imageThumbnail);
  }
}
