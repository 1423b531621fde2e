/*
 * Binds a MobileTimeBar and two seeking indicator views from R.layout.component_mini_bar_time_bar.
 * inflate needs a parent and adds the layout's views directly into it, and bind then searches that
 * parent, so getRoot returns the caller's ViewGroup. All three views must exist for bind to
 * succeed.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.mobile.timebar.MobileTimeBar;

public final class ComponentMiniBarTimeBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Typed only as View, so bind checks that the view exists but does not check its class.
   */
  @NonNull
  public final View seekingCircleIndicator;

  @NonNull
  public final View seekingVerticalIndicator;

  @NonNull
  public final MobileTimeBar timeBar;

  private ComponentMiniBarTimeBarBinding(@NonNull View rootView,
      @NonNull View seekingCircleIndicator, @NonNull View seekingVerticalIndicator,
      @NonNull MobileTimeBar timeBar) {
    this.rootView = rootView;
    this.seekingCircleIndicator = seekingCircleIndicator;
    this.seekingVerticalIndicator = seekingVerticalIndicator;
    this.timeBar = timeBar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Two-argument inflate attaches to the parent right away, and the null check rejects a missing
   * parent before anything is added.
   */
  @NonNull
  public static ComponentMiniBarTimeBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_mini_bar_time_bar, parent);
    return bind(parent);
  }

  /**
   * Checks seeking_circle_indicator, then seeking_vertical_indicator, then time_bar, and stops at
   * the first miss. If time_bar is the only one absent, both indicators are found first and the
   * error names time_bar.
   */
  @NonNull
  public static ComponentMiniBarTimeBarBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.seeking_circle_indicator;
      View seekingCircleIndicator = ViewBindings.findChildViewById(rootView, id);
      if (seekingCircleIndicator == null) {
        break missingId;
      }

      id = R.id.seeking_vertical_indicator;
      View seekingVerticalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (seekingVerticalIndicator == null) {
        break missingId;
      }

      id = R.id.time_bar;
      // The found view is assigned to a MobileTimeBar variable, so a time_bar of another class
      // fails with ClassCastException, not the missing-view exception.
      MobileTimeBar timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      return new ComponentMiniBarTimeBarBinding(rootView, seekingCircleIndicator,
          seekingVerticalIndicator, timeBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
