/*
 * Binds a retry image and an error title and message text from R.layout.component_error_overlay.
 * inflate requires a parent, adds the layout's views straight into it, and then binds against that
 * parent, so getRoot returns the caller's own ViewGroup. bind checks three ids in order and fails
 * on the first one missing.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentErrorOverlayBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; after inflate this is the parent that was passed in.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView buttonRetry;

  @NonNull
  public final TextView textErrorMessage;

  @NonNull
  public final TextView textErrorTitle;

  private ComponentErrorOverlayBinding(@NonNull View rootView, @NonNull ImageView buttonRetry,
      @NonNull TextView textErrorMessage, @NonNull TextView textErrorTitle) {
    this.rootView = rootView;
    this.buttonRetry = buttonRetry;
    this.textErrorMessage = textErrorMessage;
    this.textErrorTitle = textErrorTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The two-argument LayoutInflater.inflate attaches to any non-null parent, and the null check
   * makes a missing parent fail before inflation. The later lookups cover everything under parent,
   * not only the newly inflated views.
   */
  @NonNull
  public static ComponentErrorOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_error_overlay, parent);
    return bind(parent);
  }

  /**
   * Works on any view that contains all three ids. button_retry is checked first, so a layout
   * missing all three reports button_retry.
   */
  @NonNull
  public static ComponentErrorOverlayBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_retry;
      ImageView buttonRetry = ViewBindings.findChildViewById(rootView, id);
      if (buttonRetry == null) {
        break missingId;
      }

      id = R.id.text_error_message;
      TextView textErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (textErrorMessage == null) {
        break missingId;
      }

      id = R.id.text_error_title;
      TextView textErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (textErrorTitle == null) {
        break missingId;
      }

      return new ComponentErrorOverlayBinding(rootView, buttonRetry, textErrorMessage,
          textErrorTitle);
    }
    // Only reached through a break, when id holds the first lookup that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
