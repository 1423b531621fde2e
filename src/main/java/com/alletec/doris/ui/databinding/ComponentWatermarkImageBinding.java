/*
 * Binds a layout whose root view is itself the watermark image, so no child lookup happens and the
 * same AppCompatImageView is stored both as the root and as imageViewWatermark. The inflate
 * overloads create the view detached and optionally add it to a parent afterwards. bind then wraps
 * whatever view it is given.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentWatermarkImageBinding implements ViewBinding {
  @NonNull
  private final AppCompatImageView rootView;

  @NonNull
  public final AppCompatImageView imageViewWatermark;

  private ComponentWatermarkImageBinding(@NonNull AppCompatImageView rootView,
      @NonNull AppCompatImageView imageViewWatermark) {
    this.rootView = rootView;
    this.imageViewWatermark = imageViewWatermark;
  }

  @Override
  @NonNull
  public AppCompatImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentWatermarkImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentWatermarkImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while not attaching lets it supply layout params, and the call returns the
    // inflated view itself rather than parent; when attachToParent is true, parent must be
    // non-null or addView fails.
    View root = inflater.inflate(R.layout.component_watermark_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentWatermarkImageBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root is the image view, so a view of any other type fails here with ClassCastException
    // rather than a missing-ID message.
    AppCompatImageView imageViewWatermark = (AppCompatImageView) rootView;

    return new ComponentWatermarkImageBinding((AppCompatImageView) rootView, imageViewWatermark);
  }
}
