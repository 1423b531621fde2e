/*
 * Binds the VR top bar layout to typed references to its eight child views. inflate adds the
 * layout's views directly into the given parent and passes that parent to bind, so the parent
 * itself becomes the root. bind looks up each child by ID under the root in a fixed order and
 * stops at the first one it cannot find. Only that first missing ID is reported, in a
 * NullPointerException, and the other lookups are never tried. When all eight are found, they are
 * stored as final fields and never change.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.icon.IconButton;

public final class ComponentVrTopBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final IconButton annotationsButton;

  @NonNull
  public final IconButton epgButton;

  @NonNull
  public final IconButton favoriteButton;

  @NonNull
  public final IconButton infoButton;

  @NonNull
  public final IconButton statsButton;

  @NonNull
  public final LinearLayout topIconsContainer;

  @NonNull
  public final IconButton trackButton;

  @NonNull
  public final IconButton watchlistButton;

  /**
   * Private, so instances only come from bind, which has already checked every argument it passes
   * here for null.
   */
  private ComponentVrTopBarBinding(@NonNull View rootView,
      @NonNull IconButton annotationsButton, @NonNull IconButton epgButton,
      @NonNull IconButton favoriteButton, @NonNull IconButton infoButton,
      @NonNull IconButton statsButton, @NonNull LinearLayout topIconsContainer,
      @NonNull IconButton trackButton, @NonNull IconButton watchlistButton) {
    this.rootView = rootView;
    this.annotationsButton = annotationsButton;
    this.epgButton = epgButton;
    this.favoriteButton = favoriteButton;
    this.infoButton = infoButton;
    this.statsButton = statsButton;
    this.topIconsContainer = topIconsContainer;
    this.trackButton = trackButton;
    this.watchlistButton = watchlistButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at runtime, so this explicit check is what rejects a null
    // parent, before inflation; without a parent there would be no view to attach to or search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent, and its return value is ignored
    // because parent is what bind must search and what getRoot later returns.
    inflater.inflate(R.layout.component_vr_top_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentVrTopBarBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup so that after any break it still names the view that was
    // not found; for example, if annotationsButton and epgButton are found but favoriteButton is
    // not, the block exits with id equal to R.id.favoriteButton.
    missingId: {
      id = R.id.annotationsButton;
      IconButton annotationsButton = ViewBindings.findChildViewById(rootView, id);
      if (annotationsButton == null) {
        break missingId;
      }

      id = R.id.epgButton;
      IconButton epgButton = ViewBindings.findChildViewById(rootView, id);
      if (epgButton == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      IconButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.infoButton;
      IconButton infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.statsButton;
      IconButton statsButton = ViewBindings.findChildViewById(rootView, id);
      if (statsButton == null) {
        break missingId;
      }

      id = R.id.topIconsContainer;
      LinearLayout topIconsContainer = ViewBindings.findChildViewById(rootView, id);
      if (topIconsContainer == null) {
        break missingId;
      }

      id = R.id.trackButton;
      IconButton trackButton = ViewBindings.findChildViewById(rootView, id);
      if (trackButton == null) {
        break missingId;
      }

      id = R.id.watchlistButton;
      IconButton watchlistButton = ViewBindings.findChildViewById(rootView, id);
      if (watchlistButton == null) {
        break missingId;
      }

      return new ComponentVrTopBarBinding(rootView, annotationsButton, epgButton, favoriteButton,
          infoButton, statsButton, topIconsContainer, trackButton, watchlistButton);
    }
    // Reached only through a break, and it converts the int ID to its resource name so the
    // exception message is readable rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
