/*
 * Binds the component_vr_playback_controls layout: a RelativeLayout root with play, rewind and
 * forward image buttons, plus one RelativeLayout and one CenteredTextView each for rewind and
 * forward. inflate builds the root detached, optionally adds it to parent, and hands it to bind.
 * bind demands all seven child views and throws on the first one missing. After construction every
 * field is non-null, and the root is typed as RelativeLayout.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.mobile.controls.CenteredTextView;

@SuppressWarnings("javadoc")
public final class ComponentVrPlaybackControlsBinding implements ViewBinding {
  /**
   * This is the same object as the view passed to bind, narrowed to RelativeLayout by the cast
   * there.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonForward;

  @NonNull
  public final ImageButton buttonPlay;

  @NonNull
  public final ImageButton buttonRewind;

  /**
   * The wrappers are found by their own ids at any depth below the root, though never as the root
   * itself.
   */
  @NonNull
  public final RelativeLayout forwardWrapper;

  @NonNull
  public final RelativeLayout rewindWrapper;

  @NonNull
  public final CenteredTextView textForward;

  @NonNull
  public final CenteredTextView textRewind;

  private ComponentVrPlaybackControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonForward, @NonNull ImageButton buttonPlay,
      @NonNull ImageButton buttonRewind, @NonNull RelativeLayout forwardWrapper,
      @NonNull RelativeLayout rewindWrapper, @NonNull CenteredTextView textForward,
      @NonNull CenteredTextView textRewind) {
    this.rootView = rootView;
    this.buttonForward = buttonForward;
    this.buttonPlay = buttonPlay;
    this.buttonRewind = buttonRewind;
    this.forwardWrapper = forwardWrapper;
    this.rewindWrapper = rewindWrapper;
    this.textForward = textForward;
    this.textRewind = textRewind;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form leaves both parent and attachment to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVrPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the layout's own root rather than parent, and that
    // root is what gets bound.
    View root = inflater.inflate(R.layout.component_vr_playback_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVrPlaybackControlsBinding bind(@NonNull View rootView) {
    int id;
    // Seven lookups run in a fixed order, and each failure breaks with id naming that view. For
    // example, with button_rewind missing, button_forward and button_play are found, id becomes
    // R.id.button_rewind, and the wrappers and texts are never searched.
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

      // ClassCastException follows if the root is not a RelativeLayout, even when every child was
      // found.
      return new ComponentVrPlaybackControlsBinding((RelativeLayout) rootView, buttonForward,
          buttonPlay, buttonRewind, forwardWrapper, rewindWrapper, textForward, textRewind);
    }
    // This line is reached only via break. It reports the failing view by resource name rather
    // than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
