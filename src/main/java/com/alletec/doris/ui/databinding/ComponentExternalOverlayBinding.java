/*
 * Inflates R.layout.component_external_overlay directly into a required parent and wraps that
 * parent as the binding root. No child views are looked up, so nothing in the layout is validated.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentExternalOverlayBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ComponentExternalOverlayBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The null check stops inflation before anything is added. Afterwards the binding root is the
   * parent, not a view from the layout.
   */
  @NonNull
  public static ComponentExternalOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_external_overlay, parent);
    return bind(parent);
  }

  /**
   * Only null is rejected; any view is accepted as the root.
   */
  @NonNull
  public static ComponentExternalOverlayBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ComponentExternalOverlayBinding(rootView);
  }
}
