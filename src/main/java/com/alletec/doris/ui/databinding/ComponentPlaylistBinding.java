/*
 * Gives typed access to the RecyclerView of the playlist layout, whose views are attached directly
 * into a container the caller supplies. inflate adds the layout's views to that parent and binds
 * against the parent, so getRoot returns the caller's container rather than a view the layout
 * created. bind searches below the given root for recycler_view_playlist and throws a
 * NullPointerException naming the resource when it is absent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentPlaylistBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RecyclerView recyclerViewPlaylist;

  private ComponentPlaylistBinding(@NonNull View rootView,
      @NonNull RecyclerView recyclerViewPlaylist) {
    this.rootView = rootView;
    this.recyclerViewPlaylist = recyclerViewPlaylist;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaching during inflation leaves no separate root to keep, so the inflate result is dropped
    // and parent becomes the root.
    inflater.inflate(R.layout.component_playlist, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentPlaylistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A missing recycler view breaks out to the error path with id still set to its identifier.
    missingId: {
      id = R.id.recycler_view_playlist;
      RecyclerView recyclerViewPlaylist = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPlaylist == null) {
        break missingId;
      }

      return new ComponentPlaylistBinding(rootView, recyclerViewPlaylist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
