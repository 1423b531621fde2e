/*
 * Binds the settings list layout, a LinearLayout root holding a back button, a list and a title
 * text, to typed fields. inflate creates the root detached, adds it to a parent only on request,
 * and binds the inflated root. bind looks up the three children in order and throws with the name
 * of the first missing ID. It casts the root only after all three are found.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class SettingsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton buttonBack;

  @NonNull
  public final ListView listTracks;

  @NonNull
  public final TextView textListTitle;

  private SettingsListBinding(@NonNull LinearLayout rootView, @NonNull ImageButton buttonBack,
      @NonNull ListView listTracks, @NonNull TextView textListTitle) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.listTracks = listTracks;
    this.textListTitle = textListTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout attributes are not turned into LayoutParams until a
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens through addView so that root is
    // the inflated LinearLayout, and a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.settings_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsListBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so a break leaves it naming the missing view; if
    // button_back and list_tracks are found but text_list_title is not, the message names
    // text_list_title.
    missingId: {
      id = R.id.button_back;
      ImageButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      id = R.id.list_tracks;
      ListView listTracks = ViewBindings.findChildViewById(rootView, id);
      if (listTracks == null) {
        break missingId;
      }

      id = R.id.text_list_title;
      TextView textListTitle = ViewBindings.findChildViewById(rootView, id);
      if (textListTitle == null) {
        break missingId;
      }

      // The root cast happens after all the child lookups, so a root that is not a LinearLayout
      // but has all three children fails here with ClassCastException, not with a missing-ID
      // message.
      return new SettingsListBinding((LinearLayout) rootView, buttonBack, listTracks,
          textListTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
