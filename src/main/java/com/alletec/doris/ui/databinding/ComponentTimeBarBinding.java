/*
 * Looks up the views of the component_time_bar layout beneath a root view and keeps them in final
 * fields, so callers reach them without searching again. inflate adds the layout's views straight
 * into the given parent and then binds that parent, so the parent becomes the root. bind can also
 * be called on its own for a view that already holds the layout. Only previewImageView and timeBar
 * must be present. Every other field may be null and must be checked before use.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.mobile.controls.CenteredTextView;
import com.alletec.doris.ui.view.components.tv.timebar.ProgressiveSeekArrowsView;

@SuppressWarnings("javadoc")
public final class ComponentTimeBarBinding implements ViewBinding {
  /**
   * The view passed to bind. When built through inflate, this is the caller's parent, not a view
   * from the layout file.
   */
  @NonNull
  private final View rootView;

  @Nullable
  public final TextView currentTimeTextView;

  @Nullable
  public final ProgressiveSeekArrowsView fastSeekIndicatorView;

  @Nullable
  public final TextView fastSeekToolTipTextView;

  @Nullable
  public final ImageView liveIndicatorImageView;

  @Nullable
  public final RelativeLayout liveRelativeLayout;

  @Nullable
  public final TextView liveTextView;

  /**
   * This view is required: bind throws if it is absent, so this field is never null once an
   * instance exists.
   */
  @NonNull
  public final View previewImageView;

  @Nullable
  public final ImageView seekIndicatorView;

  @Nullable
  public final LinearLayout seekLabelContainer;

  @Nullable
  public final TextView seekLabelView;

  @Nullable
  public final TextView textLive;

  @Nullable
  public final TextView textViewPosition;

  @Nullable
  public final TextView textViewSeekingPosition;

  @Nullable
  public final CenteredTextView textViewTime;

  /**
   * Required like previewImageView, but typed as plain View, so a view of any class carrying this
   * id satisfies bind. Callers that need a specific type must cast it.
   */
  @NonNull
  public final View timeBar;

  @Nullable
  public final LinearLayout timeBarWrapper;

  @Nullable
  public final TextView timeTextView;

  /**
   * The constructor is private, so instances come only from bind, which has already checked the
   * two required views.
   */
  private ComponentTimeBarBinding(@NonNull View rootView, @Nullable TextView currentTimeTextView,
      @Nullable ProgressiveSeekArrowsView fastSeekIndicatorView,
      @Nullable TextView fastSeekToolTipTextView, @Nullable ImageView liveIndicatorImageView,
      @Nullable RelativeLayout liveRelativeLayout, @Nullable TextView liveTextView,
      @NonNull View previewImageView, @Nullable ImageView seekIndicatorView,
      @Nullable LinearLayout seekLabelContainer, @Nullable TextView seekLabelView,
      @Nullable TextView textLive, @Nullable TextView textViewPosition,
      @Nullable TextView textViewSeekingPosition, @Nullable CenteredTextView textViewTime,
      @NonNull View timeBar, @Nullable LinearLayout timeBarWrapper,
      @Nullable TextView timeTextView) {
    this.rootView = rootView;
    this.currentTimeTextView = currentTimeTextView;
    this.fastSeekIndicatorView = fastSeekIndicatorView;
    this.fastSeekToolTipTextView = fastSeekToolTipTextView;
    this.liveIndicatorImageView = liveIndicatorImageView;
    this.liveRelativeLayout = liveRelativeLayout;
    this.liveTextView = liveTextView;
    this.previewImageView = previewImageView;
    this.seekIndicatorView = seekIndicatorView;
    this.seekLabelContainer = seekLabelContainer;
    this.seekLabelView = seekLabelView;
    this.textLive = textLive;
    this.textViewPosition = textViewPosition;
    this.textViewSeekingPosition = textViewSeekingPosition;
    this.textViewTime = textViewTime;
    this.timeBar = timeBar;
    this.timeBarWrapper = timeBarWrapper;
    this.timeTextView = timeTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentTimeBarBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // This check fails fast with the parameter name before any inflation, because parent both
    // receives the views and becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this two-argument inflate attaches the inflated views to parent. The
    // returned view is therefore not needed, and bind searches parent instead.
    inflater.inflate(R.layout.component_time_bar, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentTimeBarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets a failed required lookup jump to the shared error path below with id
    // still holding the failing id. A complete run returns from inside the block and never reaches
    // that path.
    missingId: {
      // Optional lookups also overwrite id but never break, so id is read only right after a
      // required lookup fails.
      id = R.id.currentTimeTextView;
      TextView currentTimeTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fastSeekIndicatorView;
      ProgressiveSeekArrowsView fastSeekIndicatorView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.fastSeekToolTipTextView;
      TextView fastSeekToolTipTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.liveIndicatorImageView;
      ImageView liveIndicatorImageView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.liveRelativeLayout;
      RelativeLayout liveRelativeLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.liveTextView;
      TextView liveTextView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.previewImageView;
      View previewImageView = ViewBindings.findChildViewById(rootView, id);
      // If previewImageView is absent, binding stops here: id holds R.id.previewImageView, and the
      // exception message names that id. The later views are never looked up.
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.seekIndicatorView;
      ImageView seekIndicatorView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seekLabelContainer;
      LinearLayout seekLabelContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.seekLabelView;
      TextView seekLabelView = ViewBindings.findChildViewById(rootView, id);

      id = R.id.text_live;
      TextView textLive = ViewBindings.findChildViewById(rootView, id);

      id = R.id.text_view_position;
      TextView textViewPosition = ViewBindings.findChildViewById(rootView, id);

      id = R.id.text_view_seeking_position;
      TextView textViewSeekingPosition = ViewBindings.findChildViewById(rootView, id);

      id = R.id.text_view_time;
      CenteredTextView textViewTime = ViewBindings.findChildViewById(rootView, id);

      id = R.id.timeBar;
      View timeBar = ViewBindings.findChildViewById(rootView, id);
      if (timeBar == null) {
        break missingId;
      }

      id = R.id.time_bar_wrapper;
      LinearLayout timeBarWrapper = ViewBindings.findChildViewById(rootView, id);

      id = R.id.timeTextView;
      TextView timeTextView = ViewBindings.findChildViewById(rootView, id);

      return new ComponentTimeBarBinding(rootView, currentTimeTextView, fastSeekIndicatorView,
          fastSeekToolTipTextView, liveIndicatorImageView, liveRelativeLayout, liveTextView,
          previewImageView, seekIndicatorView, seekLabelContainer, seekLabelView, textLive,
          textViewPosition, textViewSeekingPosition, textViewTime, timeBar, timeBarWrapper,
          timeTextView);
    }
    // This line is reached only by a break. getResourceName turns the numeric id into a readable
    // name of the form package:id/entry, for example ending in id/timeBar when the time bar is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
