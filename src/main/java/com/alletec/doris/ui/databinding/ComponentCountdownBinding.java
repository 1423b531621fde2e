/*
 * Binds the views of R.layout.component_countdown, whose root is a ConstraintLayout holding label
 * and value text pairs for days, hours, minutes and seconds, an event label, a thumbnail image,
 * two guidelines and a container. Both inflate overloads end in bind, which looks each child up by
 * id in a fixed order and passes the results to the private constructor. As a result, every public
 * field is non-null once an instance exists. Callers read the fields directly, and the binding
 * keeps no other state.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.thumbnail.ThumbnailImageView;

public final class ComponentCountdownBinding implements ViewBinding {
  /**
   * Same object as rootLayout; it stays private and is exposed through getRoot to meet the
   * ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout countdownContainer;

  @NonNull
  public final TextView daysLabel;

  @NonNull
  public final TextView daysValue;

  @NonNull
  public final TextView eventLabel;

  /**
   * The guidelines are looked up like any other child, so a layout without them fails in bind even
   * if no caller ever reads these fields.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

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
   * This is the root itself, not a child: bind fills it by casting rootView rather than by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView secondsLabel;

  @NonNull
  public final TextView secondsValue;

  /**
   * Private, so instances only come from bind, after every argument has been found.
   */
  private ComponentCountdownBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout countdownContainer, @NonNull TextView daysLabel,
      @NonNull TextView daysValue, @NonNull TextView eventLabel, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull TextView hoursLabel, @NonNull TextView hoursValue,
      @NonNull ThumbnailImageView imageThumbnail, @NonNull TextView minutesLabel,
      @NonNull TextView minutesValue, @NonNull ConstraintLayout rootLayout,
      @NonNull TextView secondsLabel, @NonNull TextView secondsValue) {
    this.rootView = rootView;
    this.countdownContainer = countdownContainer;
    this.daysLabel = daysLabel;
    this.daysValue = daysValue;
    this.eventLabel = eventLabel;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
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
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and the caller
   * must add it somewhere.
   */
  @NonNull
  public static ComponentCountdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate only so the root's layout params are built from it. Attaching
   * is done separately through addView, so bind always receives the new root and not the parent.
   * If attachToParent is true, parent must not be null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ComponentCountdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.component_countdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are resolved in field order, and the first miss jumps out of the labelled block to
   * one shared error path, with id still holding the failed lookup. Example: if both daysLabel and
   * secondsValue are absent, the break happens while id is R.id.daysLabel, so only that name is
   * reported.
   */
  @NonNull
  public static ComponentCountdownBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.countdownContainer;
      ConstraintLayout countdownContainer = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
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

      // A cast instead of a lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException here rather than the missing-view exception.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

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

      return new ComponentCountdownBinding((ConstraintLayout) rootView, countdownContainer,
          daysLabel, daysValue, eventLabel, guidelineEnd, guidelineStart, hoursLabel, hoursValue,
          imageThumbnail, minutesLabel, minutesValue, rootLayout, secondsLabel, secondsValue);
    }
    // getResourceName turns the int id into its full package:type/entry name, so the exception
    // text names the absent view instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
