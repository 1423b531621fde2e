/*
 * Binds an indicator image, its LinearLayout container and two text views from
 * R.layout.component_forward_rewind_indicator. inflate needs a parent, puts the layout's views
 * into it, and then binds against the parent, so the binding root is the caller's ViewGroup. bind
 * checks the four ids in a fixed order, and the fields are set once in the private constructor.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentForwardRewindIndicatorBinding implements ViewBinding {
  /**
   * After inflate this is the parent ViewGroup, since the layout's views are added into it rather
   * than returned as a separate root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView dorisTvForwardRewindIndicator;

  /**
   * The container is looked up by id like the other views, so it is a child under the root and
   * never the root itself.
   */
  @NonNull
  public final LinearLayout dorisTvForwardRewindIndicatorContainer;

  @NonNull
  public final TextView dorisTvForwardRewindIndicatorSeekText;

  @NonNull
  public final TextView dorisTvForwardRewindIndicatorText;

  private ComponentForwardRewindIndicatorBinding(@NonNull View rootView,
      @NonNull ImageView dorisTvForwardRewindIndicator,
      @NonNull LinearLayout dorisTvForwardRewindIndicatorContainer,
      @NonNull TextView dorisTvForwardRewindIndicatorSeekText,
      @NonNull TextView dorisTvForwardRewindIndicatorText) {
    this.rootView = rootView;
    this.dorisTvForwardRewindIndicator = dorisTvForwardRewindIndicator;
    this.dorisTvForwardRewindIndicatorContainer = dorisTvForwardRewindIndicatorContainer;
    this.dorisTvForwardRewindIndicatorSeekText = dorisTvForwardRewindIndicatorSeekText;
    this.dorisTvForwardRewindIndicatorText = dorisTvForwardRewindIndicatorText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Two-argument inflate attaches to the non-null parent, so no addView step is needed. The null
   * check rejects a missing parent before inflation. Calling this twice on one parent adds the
   * views twice, and the lookups then search both copies.
   */
  @NonNull
  public static ComponentForwardRewindIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_forward_rewind_indicator, parent);
    return bind(parent);
  }

  /**
   * The image is checked first, then the container, then the seek text, then the text. If only the
   * container and the text are missing, the container's id is the one reported, because the search
   * stops at the first miss.
   */
  @NonNull
  public static ComponentForwardRewindIndicatorBinding bind(@NonNull View rootView) {
    // Keeps the id of the current lookup so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.doris_tv_forward_rewind_indicator;
      ImageView dorisTvForwardRewindIndicator = ViewBindings.findChildViewById(rootView, id);
      if (dorisTvForwardRewindIndicator == null) {
        break missingId;
      }

      id = R.id.doris_tv_forward_rewind_indicator_container;
      LinearLayout dorisTvForwardRewindIndicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (dorisTvForwardRewindIndicatorContainer == null) {
        break missingId;
      }

      id = R.id.doris_tv_forward_rewind_indicator_seek_text;
      TextView dorisTvForwardRewindIndicatorSeekText = ViewBindings.findChildViewById(rootView, id);
      if (dorisTvForwardRewindIndicatorSeekText == null) {
        break missingId;
      }

      id = R.id.doris_tv_forward_rewind_indicator_text;
      TextView dorisTvForwardRewindIndicatorText = ViewBindings.findChildViewById(rootView, id);
      if (dorisTvForwardRewindIndicatorText == null) {
        break missingId;
      }

      return new ComponentForwardRewindIndicatorBinding(rootView, dorisTvForwardRewindIndicator,
          dorisTvForwardRewindIndicatorContainer, dorisTvForwardRewindIndicatorSeekText,
          dorisTvForwardRewindIndicatorText);
    }
    // getResourceName expands the id into package:type/entry, so the message names which of the
    // four views the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
