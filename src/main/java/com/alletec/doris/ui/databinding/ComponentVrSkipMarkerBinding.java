/*
 * Binds the component_vr_skip_marker layout, whose root is a single TextView, so getRoot() and
 * skipMarkTextView return the same object. inflate creates the view detached, adds it to parent
 * only when asked, and then binds it.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

@SuppressWarnings("javadoc")
public final class ComponentVrSkipMarkerBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView skipMarkTextView;

  private ComponentVrSkipMarkerBinding(@NonNull TextView rootView,
      @NonNull TextView skipMarkTextView) {
    this.rootView = rootView;
    this.skipMarkTextView = skipMarkTextView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ComponentVrSkipMarkerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComponentVrSkipMarkerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Pass attachToParent as true only together with a
    // non-null parent, since addView is then called on it.
    View root = inflater.inflate(R.layout.component_vr_skip_marker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComponentVrSkipMarkerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No search is done: the root is cast directly and throws ClassCastException if it is not a
    // TextView.
    TextView skipMarkTextView = (TextView) rootView;

    return new ComponentVrSkipMarkerBinding((TextView) rootView, skipMarkTextView);
  }
}
