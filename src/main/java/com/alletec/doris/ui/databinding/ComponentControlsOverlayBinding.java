/*
 * View binding for the controls overlay layout, a RelativeLayout root with three required child
 * views: center, gradient_bottom and gradient_top. inflate builds the layout, optionally attaches
 * it to a parent and passes the inflated root to bind. bind looks up the children in that order
 * and stops at the first one that is missing, throwing NullPointerException with that view's
 * resource name. Fields are final and non-null, so a successful binding always holds all three
 * views.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentControlsOverlayBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final View center;

    @NonNull
    public final View gradientBottom;

    @NonNull
    public final View gradientTop;

    private ComponentControlsOverlayBinding(@NonNull RelativeLayout rootView, @NonNull View center,
            @NonNull View gradientBottom, @NonNull View gradientTop) {
        this.rootView = rootView;
        this.center = center;
        this.gradientBottom = gradientBottom;
        this.gradientTop = gradientTop;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentControlsOverlayBinding inflate(@NonNull LayoutInflater inflater) {
        // Standalone inflation without a parent, so no layout parameters are applied and nothing
        // is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComponentControlsOverlayBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that the overlay root, not the parent, reaches bind; when
        // attachToParent is true, the parent must be non-null for addView.
        View root = inflater.inflate(R.layout.component_controls_overlay, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComponentControlsOverlayBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so if center and gradient_bottom are found but
        // gradient_top is not, the error names gradient_top.
        missingId: {
            id = R.id.center;
            View center = ViewBindings.findChildViewById(rootView, id);
            if (center == null) {
                break missingId;
            }

            id = R.id.gradient_bottom;
            View gradientBottom = ViewBindings.findChildViewById(rootView, id);
            if (gradientBottom == null) {
                break missingId;
            }

            id = R.id.gradient_top;
            View gradientTop = ViewBindings.findChildViewById(rootView, id);
            if (gradientTop == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout's root is not a RelativeLayout.
            return new ComponentControlsOverlayBinding(
                    (RelativeLayout) rootView, center, gradientBottom, gradientTop);
        }
        // getResourceName makes the numeric id readable in the exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
