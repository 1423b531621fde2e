/*
 * View binding for the cast state layout, whose root is itself a TextView. The binding exposes
 * that one view twice, as the root and as textViewState, so both references point to the same
 * object. inflate optionally attaches the view to a parent before binding it.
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

public final class ComponentCastStateBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView textViewState;

    private ComponentCastStateBinding(@NonNull TextView rootView, @NonNull TextView textViewState) {
        this.rootView = rootView;
        this.textViewState = textViewState;
    }

    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentCastStateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComponentCastStateBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so that the TextView root is returned; it is added by hand
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.component_cast_state, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComponentCastStateBinding bind(@NonNull View rootView) {
        // Rejects null before the cast, because casting null would pass silently.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the layout's root is not a TextView.
        TextView textView = (TextView) rootView;

        // The same view is passed as both root and textViewState.
        return new ComponentCastStateBinding(textView, textView);
    }
}
