/*
 * Holds typed references to the resume controls layout under its RelativeLayout root: restart and
 * resume buttons with their labels, a progress bar, two gradient views and a guideline view.
 * inflate creates that root detached from the resource, adds it to a parent only on request, and
 * passes it to bind. bind looks up each child by id in a fixed order. Every view is required, and
 * the first absent one ends the search with a NullPointerException naming its resource.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

/**
 * The constructor is private, so an instance exists only after bind has found all eight child
 * views.
 */
public final class ComponentResumeControlsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton buttonRestart;

  @NonNull
  public final ImageButton buttonResume;

  @NonNull
  public final ProgressBar buttonResumeProgress;

  @NonNull
  public final View gradientBottom;

  @NonNull
  public final View gradientTop;

  @NonNull
  public final View guideline;

  @NonNull
  public final TextView textRestart;

  @NonNull
  public final TextView textResume;

  private ComponentResumeControlsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton buttonRestart, @NonNull ImageButton buttonResume,
      @NonNull ProgressBar buttonResumeProgress, @NonNull View gradientBottom,
      @NonNull View gradientTop, @NonNull View guideline, @NonNull TextView textRestart,
      @NonNull TextView textResume) {
    this.rootView = rootView;
    this.buttonRestart = buttonRestart;
    this.buttonResume = buttonResume;
    this.buttonResumeProgress = buttonResumeProgress;
    this.gradientBottom = gradientBottom;
    this.gradientTop = gradientTop;
    this.guideline = guideline;
    this.textRestart = textRestart;
    this.textResume = textResume;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentResumeControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is created detached and its layout attributes are not resolved
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentResumeControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached, so bind receives the RelativeLayout itself. A parent,
    // when given, only supplies layout parameters here.
    View root = inflater.inflate(R.layout.component_resume_controls, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentResumeControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set just before each lookup. For example, if button_resume_progress were missing,
    // button_restart and button_resume would be found first, and the message would name
    // button_resume_progress.
    missingId: {
      id = R.id.button_restart;
      ImageButton buttonRestart = ViewBindings.findChildViewById(rootView, id);
      if (buttonRestart == null) {
        break missingId;
      }

      id = R.id.button_resume;
      ImageButton buttonResume = ViewBindings.findChildViewById(rootView, id);
      if (buttonResume == null) {
        break missingId;
      }

      id = R.id.button_resume_progress;
      ProgressBar buttonResumeProgress = ViewBindings.findChildViewById(rootView, id);
      if (buttonResumeProgress == null) {
        break missingId;
      }

      // The gradients and the guideline are typed only as View, so a view of any type with these
      // ids satisfies the lookup; only their presence is checked.
      id = R.id.gradient_bottom;
      View gradientBottom = ViewBindings.findChildViewById(rootView, id);
      if (gradientBottom == null) {
        break missingId;
      }

      id = R.id.gradient_top;
      View gradientTop = ViewBindings.findChildViewById(rootView, id);
      if (gradientTop == null) {
        break missingId;
      }

      id = R.id.guideline;
      View guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.text_restart;
      TextView textRestart = ViewBindings.findChildViewById(rootView, id);
      if (textRestart == null) {
        break missingId;
      }

      id = R.id.text_resume;
      TextView textResume = ViewBindings.findChildViewById(rootView, id);
      if (textResume == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; otherwise ClassCastException is thrown
      // after all the children have been found.
      return new ComponentResumeControlsBinding((RelativeLayout) rootView, buttonRestart,
          buttonResume, buttonResumeProgress, gradientBottom, gradientTop, guideline, textRestart,
          textResume);
    }
    // Reached only through a break, so id identifies the first view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
