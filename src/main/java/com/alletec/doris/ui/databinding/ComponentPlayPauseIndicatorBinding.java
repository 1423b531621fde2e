/*
 * Gives typed access to the one ImageView of the play/pause indicator layout, whose views are
 * inflated straight into a container the caller supplies. inflate attaches the layout to that
 * parent and then binds against the parent, so getRoot returns the caller's container, not a view
 * made by the layout. bind looks for play_pause_indicator below the root and throws a
 * NullPointerException naming the resource when it is absent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentPlayPauseIndicatorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView playPauseIndicator;

  private ComponentPlayPauseIndicatorBinding(@NonNull View rootView,
      @NonNull ImageView playPauseIndicator) {
    this.rootView = rootView;
    this.playPauseIndicator = playPauseIndicator;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentPlayPauseIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null parent is rejected explicitly despite the annotation, because the inflated views have
    // nowhere else to go and bind searches under parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument call attaches the inflated views to parent; its return value is not needed
    // because the lookup below searches parent itself.
    inflater.inflate(R.layout.component_play_pause_indicator, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentPlayPauseIndicatorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any failed lookup breaks out of this block past the constructor, leaving id set to the
    // identifier that was being searched for.
    missingId: {
      id = R.id.play_pause_indicator;
      ImageView playPauseIndicator = ViewBindings.findChildViewById(rootView, id);
      if (playPauseIndicator == null) {
        break missingId;
      }

      return new ComponentPlayPauseIndicatorBinding(rootView, playPauseIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
