/*
 * Holds typed references to the ten named views of the playback controls layout, whose root is a
 * RelativeLayout. Both inflate overloads create a fresh root from the layout resource, optionally
 * add it to a parent, and pass it to bind. bind looks up each child by id in a fixed order and
 * builds the binding only when every lookup succeeds. The first missing view stops the search and
 * raises a NullPointerException that names that view's resource.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.mobile.controls.CenteredTextView;

/**
 * getRoot returns the layout's own RelativeLayout. Each public field is a non-null view reference
 * set once in the private constructor, which runs only after bind has found every child.
 */
public final class ComponentPlaybackControlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonForward;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonRewind;

  @NonNull
  public final RelativeLayout forwardWrapper;

  @NonNull
  public final RelativeLayout rewindWrapper;

  @NonNull
  public final LinearLayout seekSecondsContainer;

  @NonNull
  public final CenteredTextView textForward;

  @NonNull
  public final CenteredTextView textRewind;

  @NonNull
  public final TextView textSeekSeconds;

  @NonNull
  public final TextView textSeekSecondsSuffix;

  private ComponentPlaybackControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonForward, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonRewind, @NonNull RelativeLayout forwardWrapper,
      @NonNull RelativeLayout rewindWrapper, @NonNull LinearLayout seekSecondsContainer,
      @NonNull CenteredTextView textForward, @NonNull CenteredTextView textRewind,
      @NonNull TextView textSeekSeconds, @NonNull TextView textSeekSecondsSuffix) {
    this.rootView = rootView;
    this.buttonForward = buttonForward;
    this.buttonPlay = buttonPlay;
    this.buttonRewind = buttonRewind;
    this.forwardWrapper = forwardWrapper;
    this.rewindWrapper = rewindWrapper;
    this.seekSecondsContainer = seekSecondsContainer;
    this.textForward = textForward;
    this.textRewind = textRewind;
    this.textSeekSeconds = textSeekSeconds;
    this.textSeekSecondsSuffix = textSeekSecondsSuffix;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false creates the root detached, with no container from which to resolve
    // its layout attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated with attach set to false, so the returned view is the layout's
    // own root and bind can cast it. A non-null parent still supplies layout parameters for that
    // root.
    View root = inflater.inflate(R.layout.component_playback_controls, parent, false);
    // Attaching requires a non-null parent, because addView below is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentPlaybackControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned just before each lookup, so the lookup order decides which id is reported.
    // For example, if both button_forward and text_rewind were absent, the message would name
    // button_forward, because it is checked first.
    missingId: {
      id = R.id.button_forward;
      ImageButton buttonForward = ViewBindings.findChildViewById(rootView, id);
      if (buttonForward == null) {
        break missingId;
      }

      id = R.id.button_play;
      ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlay == null) {
        break missingId;
      }

      id = R.id.button_rewind;
      ImageButton buttonRewind = ViewBindings.findChildViewById(rootView, id);
      if (buttonRewind == null) {
        break missingId;
      }

      id = R.id.forward_wrapper;
      RelativeLayout forwardWrapper = ViewBindings.findChildViewById(rootView, id);
      if (forwardWrapper == null) {
        break missingId;
      }

      id = R.id.rewind_wrapper;
      RelativeLayout rewindWrapper = ViewBindings.findChildViewById(rootView, id);
      if (rewindWrapper == null) {
        break missingId;
      }

      id = R.id.seek_seconds_container;
      LinearLayout seekSecondsContainer = ViewBindings.findChildViewById(rootView, id);
      if (seekSecondsContainer == null) {
        break missingId;
      }

      id = R.id.text_forward;
      CenteredTextView textForward = ViewBindings.findChildViewById(rootView, id);
      if (textForward == null) {
        break missingId;
      }

      id = R.id.text_rewind;
      CenteredTextView textRewind = ViewBindings.findChildViewById(rootView, id);
      if (textRewind == null) {
        break missingId;
      }

      id = R.id.text_seek_seconds;
      TextView textSeekSeconds = ViewBindings.findChildViewById(rootView, id);
      if (textSeekSeconds == null) {
        break missingId;
      }

      id = R.id.text_seek_seconds_suffix;
      TextView textSeekSecondsSuffix = ViewBindings.findChildViewById(rootView, id);
      if (textSeekSecondsSuffix == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after every child has already been found.
      return new ComponentPlaybackControlsBinding((RelativeLayout) rootView, buttonForward,
          buttonPlay, buttonRewind, forwardWrapper, rewindWrapper, seekSecondsContainer,
          textForward, textRewind, textSeekSeconds, textSeekSecondsSuffix);
    }
    // Reached only through a break, so id holds the view that was not found; the message is the
    // fixed prefix followed by that resource's package:type/name string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
