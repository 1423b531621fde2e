/*
 * Wraps the resolution logo layout, whose only view is a TextView that is both the root and the
 * content. inflate creates it detached, optionally adds it to a parent, and passes it to bind.
 * bind casts the view it is given instead of searching for children, so getRoot and
 * resolutionTextView return the same object.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentResolutionLogoBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, so text set through this field is text set on the root.
   */
  @NonNull
  public final TextView resolutionTextView;

  private ComponentResolutionLogoBinding(@NonNull TextView rootView,
      @NonNull TextView resolutionTextView) {
    this.rootView = rootView;
    this.resolutionTextView = resolutionTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentResolutionLogoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentResolutionLogoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the returned view the TextView itself, which bind
    // then casts.
    View root = inflater.inflate(R.layout.component_resolution_logo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentResolutionLogoBinding bind(@NonNull View rootView) {
    // Casting null would succeed and store null fields, so a null root is rejected explicitly
    // here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No id lookup is made: the root itself must be a TextView, or this cast throws
    // ClassCastException.
    TextView resolutionTextView = (TextView) rootView;

    return new ComponentResolutionLogoBinding((TextView) rootView, resolutionTextView);
  }
}
