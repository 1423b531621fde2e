/*
 * Binds the component_vr_back layout, whose root is itself the IconButton, so getRoot and
 * backButton return the same object. inflate creates the view detached, attaches it to the parent
 * only when asked, and then binds it.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.icon.IconButton;

@SuppressWarnings("javadoc")
public final class ComponentVrBackBinding implements ViewBinding {
  @NonNull
  private final IconButton rootView;

  @NonNull
  public final IconButton backButton;

  private ComponentVrBackBinding(@NonNull IconButton rootView, @NonNull IconButton backButton) {
    this.rootView = rootView;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public IconButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrBackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVrBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // while leaving attachment to the step below. When attachToParent is true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.component_vr_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVrBackBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child search is done. The cast throws ClassCastException if the root is not an
    // IconButton.
    IconButton backButton = (IconButton) rootView;

    return new ComponentVrBackBinding((IconButton) rootView, backButton);
  }
}
