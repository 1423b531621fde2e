/*
 * Binds the single stats TextView from R.layout.component_nerdstats. inflate adds the layout's
 * views into a required parent and binds against that parent, so the parent is the binding root
 * and text_view_stats is the one view checked.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentNerdstatsBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView textViewStats;

  private ComponentNerdstatsBinding(@NonNull View rootView, @NonNull TextView textViewStats) {
    this.rootView = rootView;
    this.textViewStats = textViewStats;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentNerdstatsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_nerdstats, parent);
    return bind(parent);
  }

  /**
   * With a single lookup, the labelled block only routes a missing text_view_stats to the shared
   * error path.
   */
  @NonNull
  public static ComponentNerdstatsBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.text_view_stats;
      TextView textViewStats = ViewBindings.findChildViewById(rootView, id);
      if (textViewStats == null) {
        break missingId;
      }

      return new ComponentNerdstatsBinding(rootView, textViewStats);
    }
    // Reached only when text_view_stats is absent, so id is always R.id.text_view_stats here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
