/*
 * Wraps the component_tv_bottom_view layout in a binding that exposes no child views, only its
 * root. inflate adds the layout's views to the parent and binds that parent, which becomes the
 * root.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

@SuppressWarnings("javadoc")
public final class ComponentTvBottomViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ComponentTvBottomViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTvBottomViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_tv_bottom_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentTvBottomViewBinding bind(@NonNull View rootView) {
    // The explicit check is needed because bind does no child lookups here, so nothing else would
    // reject a null root.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ComponentTvBottomViewBinding(rootView);
  }
}
