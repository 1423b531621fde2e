/*
 * Binds the buttons and container of the component_top_bar layout into fields. inflate attaches
 * the layout's views directly to the parent and binds that parent, so the parent is the root.
 * Unlike the bindings here that check required views, this bind makes no null checks at all. A
 * lookup that finds nothing leaves its field null and binding still succeeds, so callers must
 * null-check every field before use.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.icon.IconButton;

@SuppressWarnings("javadoc")
public final class ComponentTopBarBinding implements ViewBinding {
  /**
   * The parent given to inflate or the view given to bind. getRoot returns it unchanged.
   */
  @NonNull
  private final View rootView;

  /**
   * IconButton and ImageButton fields have distinct declared types. A view of another class under
   * the same id fails with ClassCastException inside bind, not when the field is read.
   */
  @Nullable
  public final IconButton annotationsButton;

  @Nullable
  public final RelativeLayout buttonChromecast;

  @Nullable
  public final ImageButton buttonExternalStats;

  @Nullable
  public final ImageButton buttonSettings;

  @Nullable
  public final ImageButton buttonShare;

  @Nullable
  public final IconButton epgButton;

  @Nullable
  public final IconButton favoriteButton;

  @Nullable
  public final IconButton infoButton;

  @Nullable
  public final IconButton statsButton;

  @Nullable
  public final LinearLayout topIconsContainer;

  @Nullable
  public final IconButton trackButton;

  @Nullable
  public final IconButton watchlistButton;

  /**
   * The constructor is private, so instances come only from bind.
   */
  private ComponentTopBarBinding(@NonNull View rootView, @Nullable IconButton annotationsButton,
      @Nullable RelativeLayout buttonChromecast, @Nullable ImageButton buttonExternalStats,
      @Nullable ImageButton buttonSettings, @Nullable ImageButton buttonShare,
      @Nullable IconButton epgButton, @Nullable IconButton favoriteButton,
      @Nullable IconButton infoButton, @Nullable IconButton statsButton,
      @Nullable LinearLayout topIconsContainer, @Nullable IconButton trackButton,
      @Nullable IconButton watchlistButton) {
    this.rootView = rootView;
    this.annotationsButton = annotationsButton;
    this.buttonChromecast = buttonChromecast;
    this.buttonExternalStats = buttonExternalStats;
    this.buttonSettings = buttonSettings;
    this.buttonShare = buttonShare;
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
  public static ComponentTopBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is checked before inflating because it receives the inflated views and also becomes
    // the root passed to bind.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this overload attaches the views to parent, so its return value is not
    // used.
    inflater.inflate(R.layout.component_top_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentTopBarBinding bind(@NonNull View rootView) {
    // Each lookup is independent, and their order does not matter. A missing id just yields null,
    // and bind never throws for absent views. If an id occurs more than once beneath rootView,
    // only one of those views is bound.
    IconButton annotationsButton = ViewBindings.findChildViewById(rootView, R.id.annotationsButton);

    RelativeLayout buttonChromecast = ViewBindings.findChildViewById(rootView, R.id.button_chromecast);

    ImageButton buttonExternalStats = ViewBindings.findChildViewById(rootView, R.id.button_external_stats);

    ImageButton buttonSettings = ViewBindings.findChildViewById(rootView, R.id.button_settings);

    ImageButton buttonShare = ViewBindings.findChildViewById(rootView, R.id.button_share);

    IconButton epgButton = ViewBindings.findChildViewById(rootView, R.id.epgButton);

    IconButton favoriteButton = ViewBindings.findChildViewById(rootView, R.id.favoriteButton);

    IconButton infoButton = ViewBindings.findChildViewById(rootView, R.id.infoButton);

    IconButton statsButton = ViewBindings.findChildViewById(rootView, R.id.statsButton);

    LinearLayout topIconsContainer = ViewBindings.findChildViewById(rootView, R.id.topIconsContainer);

    IconButton trackButton = ViewBindings.findChildViewById(rootView, R.id.trackButton);

    IconButton watchlistButton = ViewBindings.findChildViewById(rootView, R.id.watchlistButton);

    // Every field, possibly null, goes straight to the private constructor.
    return new ComponentTopBarBinding(rootView, annotationsButton, buttonChromecast,
        buttonExternalStats, buttonSettings, buttonShare, epgButton, favoriteButton, infoButton,
        statsButton, topIconsContainer, trackButton, watchlistButton);
  }
}
