/*
 * Gives typed access to the fullscreen button of the screen controls layout, which is inflated
 * directly into a caller's container. inflate attaches the layout's views to that parent and binds
 * against it, so getRoot returns the caller's container. bind searches below the root for
 * button_fullscreen and throws a NullPointerException naming the resource when it is absent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentScreenControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageButton buttonFullscreen;

  private ComponentScreenControlsBinding(@NonNull View rootView,
      @NonNull ImageButton buttonFullscreen) {
    this.rootView = rootView;
    this.buttonFullscreen = buttonFullscreen;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentScreenControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejected explicitly, because the views are attached to parent and then searched for beneath
    // it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching during inflation means the returned view is not needed; parent becomes the
    // binding's root.
    inflater.inflate(R.layout.component_screen_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentScreenControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing fullscreen button breaks out to the error path with id still set to its
    // identifier.
    missingId: {
      id = R.id.button_fullscreen;
      ImageButton buttonFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (buttonFullscreen == null) {
        break missingId;
      }

      return new ComponentScreenControlsBinding(rootView, buttonFullscreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
