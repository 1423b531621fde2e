/*
 * Binds the component_vr_now_playing layout: a ConstraintLayout root holding a label, a live dot
 * image, a time text and two title texts. inflate creates the root detached, adds it to the parent
 * when attachToParent is true, and passes it to bind. bind requires all five child views and fails
 * on the first one missing, so every field is non-null once an instance exists.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

@SuppressWarnings("javadoc")
public final class ComponentVrNowPlayingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nowPlayingLabel;

  @NonNull
  public final ImageView nowPlayingLiveDot;

  @NonNull
  public final TextView nowPlayingTime;

  @NonNull
  public final TextView nowPlayingTitle;

  @NonNull
  public final TextView nowPlayingTitleSecondary;

  private ComponentVrNowPlayingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView nowPlayingLabel, @NonNull ImageView nowPlayingLiveDot,
      @NonNull TextView nowPlayingTime, @NonNull TextView nowPlayingTitle,
      @NonNull TextView nowPlayingTitleSecondary) {
    this.rootView = rootView;
    this.nowPlayingLabel = nowPlayingLabel;
    this.nowPlayingLiveDot = nowPlayingLiveDot;
    this.nowPlayingTime = nowPlayingTime;
    this.nowPlayingTitle = nowPlayingTitle;
    this.nowPlayingTitleSecondary = nowPlayingTitleSecondary;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    // This convenience form uses no parent and no attachment, so the caller must add getRoot() to
    // a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVrNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attachment is done explicitly below, so bind receives
    // the created root rather than parent.
    View root = inflater.inflate(R.layout.component_vr_now_playing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVrNowPlayingBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and id is updated before each one, so a break leaves it naming
    // the first missing view. For example, if now_playing_time is absent, the label and dot are
    // found, id becomes R.id.now_playing_time, and the exception names that id. The two title
    // views are then never looked up.
    missingId: {
      id = R.id.now_playing_label;
      TextView nowPlayingLabel = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingLabel == null) {
        break missingId;
      }

      id = R.id.now_playing_live_dot;
      ImageView nowPlayingLiveDot = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingLiveDot == null) {
        break missingId;
      }

      id = R.id.now_playing_time;
      TextView nowPlayingTime = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTime == null) {
        break missingId;
      }

      id = R.id.now_playing_title;
      TextView nowPlayingTitle = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTitle == null) {
        break missingId;
      }

      id = R.id.now_playing_title_secondary;
      TextView nowPlayingTitleSecondary = ViewBindings.findChildViewById(rootView, id);
      if (nowPlayingTitleSecondary == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout. Otherwise ClassCastException is
      // thrown, and only after all five lookups have succeeded.
      return new ComponentVrNowPlayingBinding((ConstraintLayout) rootView, nowPlayingLabel,
          nowPlayingLiveDot, nowPlayingTime, nowPlayingTitle, nowPlayingTitleSecondary);
    }
    // This line is reached only via break. The name lookup turns the int id into a readable
    // package:id/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
