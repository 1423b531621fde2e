/*
 * Binds the watch-from layout, an icon and a label, to typed fields. inflate adds the layout into
 * the given parent and binds that parent, so the parent is the root. bind requires both children
 * and throws with the resource name of the first one it cannot find.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentWatchFromBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView watchFromIcon;

  @NonNull
  public final TextView watchFromLabel;

  private ComponentWatchFromBinding(@NonNull View rootView, @NonNull ImageView watchFromIcon,
      @NonNull TextView watchFromLabel) {
    this.rootView = rootView;
    this.watchFromIcon = watchFromIcon;
    this.watchFromLabel = watchFromLabel;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentWatchFromBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation does not stop a null at runtime, so this check fails fast before inflating
    // into a missing parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.component_watch_from, parent);
    return bind(parent);
  }

  @NonNull
  public static ComponentWatchFromBinding bind(@NonNull View rootView) {
    int id;
    // The icon is checked before the label; if the icon is found but the label is missing, id
    // still holds R.id.watch_from_label and the message names that view.
    missingId: {
      id = R.id.watch_from_icon;
      ImageView watchFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (watchFromIcon == null) {
        break missingId;
      }

      id = R.id.watch_from_label;
      TextView watchFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (watchFromLabel == null) {
        break missingId;
      }

      return new ComponentWatchFromBinding(rootView, watchFromIcon, watchFromLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
