/*
 * Binds the views of one playlist item card so callers can reach its image, skip button, skip
 * progress bar and three text views through fields. inflate creates a detached card from the
 * layout, optionally adds it to a parent, and passes it to bind. bind finds each child by id and
 * stops at the first missing one with a NullPointerException naming its resource. The root card is
 * exposed twice, once through getRoot and once as rootLayout.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

/**
 * The constructor is private, so every instance comes from bind after all six child views have
 * been found.
 */
public final class ComponentPlaylistItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView imagePlaylistItem;

  @NonNull
  public final ImageButton imageSkip;

  @NonNull
  public final ProgressBar progressBarSkip;

  /**
   * rootLayout is the same CardView object held in rootView and returned by getRoot.
   */
  @NonNull
  public final CardView rootLayout;

  @NonNull
  public final TextView textPlaylistItemNowPlaying;

  @NonNull
  public final TextView textPlaylistItemTime;

  @NonNull
  public final TextView textPlaylistItemTitle;

  private ComponentPlaylistItemBinding(@NonNull CardView rootView,
      @NonNull ImageView imagePlaylistItem, @NonNull ImageButton imageSkip,
      @NonNull ProgressBar progressBarSkip, @NonNull CardView rootLayout,
      @NonNull TextView textPlaylistItemNowPlaying, @NonNull TextView textPlaylistItemTime,
      @NonNull TextView textPlaylistItemTitle) {
    this.rootView = rootView;
    this.imagePlaylistItem = imagePlaylistItem;
    this.imageSkip = imageSkip;
    this.progressBarSkip = progressBarSkip;
    this.rootLayout = rootLayout;
    this.textPlaylistItemNowPlaying = textPlaylistItemNowPlaying;
    this.textPlaylistItemTime = textPlaylistItemTime;
    this.textPlaylistItemTitle = textPlaylistItemTitle;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentPlaylistItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card is created detached and its layout attributes are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentPlaylistItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The card is inflated detached even when it will be attached, so bind always receives the
    // card itself. A non-null parent only supplies its layout parameters.
    View root = inflater.inflate(R.layout.component_playlist_item, parent, false);
    // Attaching requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentPlaylistItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order written, so the first absent id is the one reported. For example,
    // if image_skip is missing, image_playlist_item has already been found, and the message names
    // image_skip.
    missingId: {
      id = R.id.image_playlist_item;
      ImageView imagePlaylistItem = ViewBindings.findChildViewById(rootView, id);
      if (imagePlaylistItem == null) {
        break missingId;
      }

      id = R.id.image_skip;
      ImageButton imageSkip = ViewBindings.findChildViewById(rootView, id);
      if (imageSkip == null) {
        break missingId;
      }

      id = R.id.progress_bar_skip;
      ProgressBar progressBarSkip = ViewBindings.findChildViewById(rootView, id);
      if (progressBarSkip == null) {
        break missingId;
      }

      // rootLayout comes from rootView by a cast rather than by an id lookup, so id is not updated
      // and no missing-view check applies. A root that is not a CardView throws ClassCastException
      // here, before the text views are searched.
      CardView rootLayout = (CardView) rootView;

      id = R.id.text_playlist_item_now_playing;
      TextView textPlaylistItemNowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (textPlaylistItemNowPlaying == null) {
        break missingId;
      }

      id = R.id.text_playlist_item_time;
      TextView textPlaylistItemTime = ViewBindings.findChildViewById(rootView, id);
      if (textPlaylistItemTime == null) {
        break missingId;
      }

      id = R.id.text_playlist_item_title;
      TextView textPlaylistItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (textPlaylistItemTitle == null) {
        break missingId;
      }

      // The first and fifth arguments are the same object, cast from rootView twice.
      return new ComponentPlaylistItemBinding((CardView) rootView, imagePlaylistItem, imageSkip,
          progressBarSkip, rootLayout, textPlaylistItemNowPlaying, textPlaylistItemTime,
          textPlaylistItemTitle);
    }
    // id still holds the identifier of the lookup that failed; getResourceName turns it into the
    // readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
