/*
 * Binds a layout whose root view is itself the watermark label, so the same TextView serves as
 * both the root and watermarkLabel. The inflate overloads inflate the view detached and add it to
 * a parent only on request, then hand the result to bind.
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

public final class ComponentWatermarkLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView watermarkLabel;

  private ComponentWatermarkLabelBinding(@NonNull TextView rootView,
      @NonNull TextView watermarkLabel) {
    this.rootView = rootView;
    this.watermarkLabel = watermarkLabel;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentWatermarkLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no parent type to build LayoutParams from,
    // so the view comes back without them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentWatermarkLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached and attaches separately, so root is the label and not the parent;
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.component_watermark_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentWatermarkLabelBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a TextView fails here with ClassCastException.
    TextView watermarkLabel = (TextView) rootView;

    return new ComponentWatermarkLabelBinding((TextView) rootView, watermarkLabel);
  }
}
