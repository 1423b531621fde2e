/*
 * Binds the component_vr_time_bar layout: two time texts, a live indicator group, a preview image
 * and a VrRoundedTimeBar. inflate adds the layout's views directly into the parent and binds that
 * parent, so the root is the caller's ViewGroup. bind requires all seven views and throws on the
 * first one missing, so every field is non-null. In ComponentTimeBarBinding, by contrast, only two
 * views are required.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.vr.timebar.VrRoundedTimeBar;

@SuppressWarnings("javadoc")
public final class ComponentVrTimeBarBinding implements ViewBinding {
  /**
   * The parent passed to inflate or the view passed to bind. The layout's own views sit beneath
   * it.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView currentTimeText;

  @NonNull
  public final ImageView liveIndicatorImageView;

  @NonNull
  public final RelativeLayout liveRelativeLayout;

  @NonNull
  public final TextView liveTextView;

  @NonNull
  public final ImageView previewImage;

  /**
   * This field is typed VrRoundedTimeBar, so a view of any other class under R.id.timeBar makes
   * bind fail with ClassCastException instead of the missing-view error.
   */
  @NonNull
  public final VrRoundedTimeBar timeBar;

  @NonNull
  public final TextView timeText;

  private ComponentVrTimeBarBinding(@NonNull View rootView, @NonNull TextView currentTimeText,
      @NonNull ImageView liveIndicatorImageView, @NonNull RelativeLayout liveRelativeLayout,
      @NonNull TextView liveTextView, @NonNull ImageView previewImage,
      @NonNull VrRoundedTimeBar timeBar, @NonNull TextView timeText) {
    this.rootView = rootView;
    this.currentTimeText = currentTimeText;
    this.liveIndicatorImageView = liveIndicatorImageView;
    this.liveRelativeLayout = liveRelativeLayout;
    this.liveTextView = liveTextView;
    this.previewImage = previewImage;
    this.timeBar = timeBar;
    this.timeText = timeText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrTimeBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This check fails before inflating, since parent both receives the views and becomes the
    // root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches the inflated views to parent, so bind must search parent, not the
    // returned view.
    inflater.inflate(R.layout.component_vr_time_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentVrTimeBarBinding bind(@NonNull View rootView) {
    int id;
    // These are ordered required lookups: the first null breaks out with id still set to that
    // view. For example, if liveTextView is absent, the first three views are found, id is
    // R.id.liveTextView, and previewImage, timeBar and timeText are never looked up.
    missingId: {
      id = R.id.currentTimeText;
      TextView currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.liveIndicatorImageView;
      ImageView liveIndicatorImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorImageView == null) {
        break missingId;
      }

      id = R.id.liveRelativeLayout;
      RelativeLayout liveRelativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveRelativeLayout == null) {
        break missingId;
      }

      id = R.id.liveTextView;
      TextView liveTextView = ViewBindings.findChildViewById(rootView, id);
      if (liveTextView == null) {
        break missingId;
      }

      id = R.id.previewImage;
      ImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.timeBar;
      VrRoundedTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.timeText;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      return new ComponentVrTimeBarBinding(rootView, currentTimeText, liveIndicatorImageView,
          liveRelativeLayout, liveTextView, previewImage, timeBar, timeText);
    }
    // This line is reached only via break. It converts the failing id into its resource name for
    // the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
