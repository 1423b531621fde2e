/*
 * Binds the views of R.layout.component_countdown_miniplayer, whose root is a RelativeLayout
 * holding a LinearLayout container, day, hour, minute and second label and value texts, an event
 * label and a thumbnail image. The path is the same as for the full-size countdown: either inflate
 * overload creates the root and calls bind. bind finds each child by id in a fixed order and
 * builds the instance only when all are present. Public fields are final and set once, so the
 * binding is a fixed snapshot of the inflated tree.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.thumbnail.ThumbnailImageView;

public final class ComponentCountdownMiniplayerBinding implements ViewBinding {
  /**
   * Same object as rootLayout, typed as RelativeLayout so getRoot can return the narrower type.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as LinearLayout here, so code that serves both countdown layouts cannot share this
   * field's type with the ConstraintLayout variant.
   */
  @NonNull
  public final LinearLayout countdownContainer;

  @NonNull
  public final TextView daysLabel;

  @NonNull
  public final TextView daysValue;

  @NonNull
  public final TextView eventLabel;

  @NonNull
  public final TextView hoursLabel;

  @NonNull
  public final TextView hoursValue;

  @NonNull
  public final ThumbnailImageView imageThumbnail;

  @NonNull
  public final TextView minutesLabel;

  @NonNull
  public final TextView minutesValue;

  /**
   * Filled by casting rootView in bind, with no id lookup, so it always equals getRoot().
   */
  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final TextView secondsLabel;

  @NonNull
  public final TextView secondsValue;

  private ComponentCountdownMiniplayerBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout countdownContainer, @NonNull TextView daysLabel,
      @NonNull TextView daysValue, @NonNull TextView eventLabel, @NonNull TextView hoursLabel,
      @NonNull TextView hoursValue, @NonNull ThumbnailImageView imageThumbnail,
      @NonNull TextView minutesLabel, @NonNull TextView minutesValue,
      @NonNull RelativeLayout rootLayout, @NonNull TextView secondsLabel,
      @NonNull TextView secondsValue) {
    this.rootView = rootView;
    this.countdownContainer = countdownContainer;
    this.daysLabel = daysLabel;
    this.daysValue = daysValue;
    this.eventLabel = eventLabel;
    this.hoursLabel = hoursLabel;
    this.hoursValue = hoursValue;
    this.imageThumbnail = imageThumbnail;
    this.minutesLabel = minutesLabel;
    this.minutesValue = minutesValue;
    this.rootLayout = rootLayout;
    this.secondsLabel = secondsLabel;
    this.secondsValue = secondsValue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflated root keeps only its own layout attributes and is left unattached.
   */
  @NonNull
  public static ComponentCountdownMiniplayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, so the returned view is always the layout root. The optional addView
   * then attaches it. A true attachToParent with a null parent fails at addView with a
   * NullPointerException.
   */
  @NonNull
  public static ComponentCountdownMiniplayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.component_countdown_miniplayer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup sets id first, so when a break leaves the labelled block, id names the view that
   * was missing. With image_thumbnail absent but all earlier views present, the break happens at
   * R.id.image_thumbnail, and the later views are never searched.
   */
  @NonNull
  public static ComponentCountdownMiniplayerBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.countdownContainer;
      LinearLayout countdownContainer = ViewBindings.findChildViewById(rootView, id);
      if (countdownContainer == null) {
        break missingId;
      }

      id = R.id.daysLabel;
      TextView daysLabel = ViewBindings.findChildViewById(rootView, id);
      if (daysLabel == null) {
        break missingId;
      }

      id = R.id.daysValue;
      TextView daysValue = ViewBindings.findChildViewById(rootView, id);
      if (daysValue == null) {
        break missingId;
      }

      id = R.id.eventLabel;
      TextView eventLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventLabel == null) {
        break missingId;
      }

      id = R.id.hoursLabel;
      TextView hoursLabel = ViewBindings.findChildViewById(rootView, id);
      if (hoursLabel == null) {
        break missingId;
      }

      id = R.id.hoursValue;
      TextView hoursValue = ViewBindings.findChildViewById(rootView, id);
      if (hoursValue == null) {
        break missingId;
      }

      id = R.id.image_thumbnail;
      ThumbnailImageView imageThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imageThumbnail == null) {
        break missingId;
      }

      id = R.id.minutesLabel;
      TextView minutesLabel = ViewBindings.findChildViewById(rootView, id);
      if (minutesLabel == null) {
        break missingId;
      }

      id = R.id.minutesValue;
      TextView minutesValue = ViewBindings.findChildViewById(rootView, id);
      if (minutesValue == null) {
        break missingId;
      }

      // If the root is not a RelativeLayout, this cast throws ClassCastException instead of
      // reporting a missing view.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.secondsLabel;
      TextView secondsLabel = ViewBindings.findChildViewById(rootView, id);
      if (secondsLabel == null) {
        break missingId;
      }

      id = R.id.secondsValue;
      TextView secondsValue = ViewBindings.findChildViewById(rootView, id);
      if (secondsValue == null) {
        break missingId;
      }

      return new ComponentCountdownMiniplayerBinding((RelativeLayout) rootView,
          countdownContainer, daysLabel, daysValue, eventLabel, hoursLabel, hoursValue,
          imageThumbnail, minutesLabel, minutesValue, rootLayout, secondsLabel, secondsValue);
    }
    // Reached only through a break; the resource name gives a readable package:type/entry form of
    // the failing id for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
