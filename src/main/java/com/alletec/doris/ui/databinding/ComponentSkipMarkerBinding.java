/*
 * Wraps the skip marker layout, whose single TextView is both the root and the bound view. inflate
 * creates it detached, optionally adds it to a parent, and hands it to bind. bind casts that view
 * rather than searching children, so getRoot and skipMarkTextView return the same object.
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

public final class ComponentSkipMarkerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, so any change made through either reference affects the one view.
   */
  @NonNull
  public final TextView skipMarkTextView;

  private ComponentSkipMarkerBinding(@NonNull TextView rootView,
      @NonNull TextView skipMarkTextView) {
    this.rootView = rootView;
    this.skipMarkTextView = skipMarkTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentSkipMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the TextView is created detached and its layout attributes are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentSkipMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.component_skip_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentSkipMarkerBinding bind(@NonNull View rootView) {
    // A cast of null would succeed and leave null fields, so a null root is rejected explicitly.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root itself must be a TextView; any other view type throws ClassCastException here.
    TextView skipMarkTextView = (TextView) rootView;

    return new ComponentSkipMarkerBinding((TextView) rootView, skipMarkTextView);
  }
}
