/*
 * Gives typed access to the restart button, the restart label, and the next and previous playlist
 * cards of the restart controls layout, which is inflated straight into a caller's container.
 * inflate attaches the layout to that parent and binds against it, so getRoot is the container.
 * bind checks the four ids in a fixed order and throws a NullPointerException naming the first one
 * it cannot find under the root.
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
import com.alletec.doris.ui.view.components.mobile.playlist.MobilePlaylistItemView;

public final class ComponentRestartControlsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView buttonRestart;

  @NonNull
  public final MobilePlaylistItemView cardNext;

  @NonNull
  public final MobilePlaylistItemView cardPrevious;

  @NonNull
  public final TextView textRestart;

  private ComponentRestartControlsBinding(@NonNull View rootView,
      @NonNull ImageView buttonRestart, @NonNull MobilePlaylistItemView cardNext,
      @NonNull MobilePlaylistItemView cardPrevious, @NonNull TextView textRestart) {
    this.rootView = rootView;
    this.buttonRestart = buttonRestart;
    this.cardNext = cardNext;
    this.cardPrevious = cardPrevious;
    this.textRestart = textRestart;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentRestartControlsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required, because the layout's views are attached to it and bind searches
    // beneath it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views are attached to parent during inflation, so the returned view is not kept.
    inflater.inflate(R.layout.component_restart_controls, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentRestartControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the view that was missing.
    missingId: {
      id = R.id.button_restart;
      ImageView buttonRestart = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestart == null) {
        break missingId;
      }

      id = R.id.card_next;
      // The lookup result is assigned to MobilePlaylistItemView, so a view with this id of any
      // other type throws ClassCastException here instead of taking the missing-view path.
      MobilePlaylistItemView cardNext = ViewBindings.findChildViewById(rootView, id);
      if (cardNext == null) {
        break missingId;
      }

      id = R.id.card_previous;
      MobilePlaylistItemView cardPrevious = ViewBindings.findChildViewById(rootView, id);
      if (cardPrevious == null) {
        break missingId;
      }

      id = R.id.text_restart;
      TextView textRestart = ViewBindings.findChildViewById(rootView, id);
      if (textRestart == null) {
        break missingId;
      }

      // rootView is stored without a cast, so any View can serve as the root, unlike the bindings
      // that cast to their own typed root.
      return new ComponentRestartControlsBinding(rootView, buttonRestart, cardNext, cardPrevious,
          textRestart);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
