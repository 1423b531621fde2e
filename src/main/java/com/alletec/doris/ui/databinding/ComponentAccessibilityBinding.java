/*
 * View binding for the accessibility layout, inflated straight into a caller-supplied parent.
 * inflate adds the layout's views to that parent, and bind then looks up three required child
 * views under it. The parent itself becomes the binding's root. A missing child stops the lookup
 * with a NullPointerException that names the missing resource.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentAccessibilityBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final View tvTtsNavCenter;

    @NonNull
    public final View tvTtsNavLeftShadow;

    @NonNull
    public final View tvTtsNavRightShadow;

    private ComponentAccessibilityBinding(@NonNull View rootView, @NonNull View tvTtsNavCenter,
            @NonNull View tvTtsNavLeftShadow, @NonNull View tvTtsNavRightShadow) {
        this.rootView = rootView;
        this.tvTtsNavCenter = tvTtsNavCenter;
        this.tvTtsNavLeftShadow = tvTtsNavLeftShadow;
        this.tvTtsNavRightShadow = tvTtsNavRightShadow;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentAccessibilityBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // The annotation is not enforced at run time, and a null parent would leave nothing to
        // inflate into or bind, so it fails here with a clear message.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Passing the parent without an attach flag attaches the inflated views to it, which is
        // why bind searches the parent rather than a returned view.
        inflater.inflate(R.layout.component_accessibility, parent);
        return bind(parent);
    }

    @NonNull
    public static ComponentAccessibilityBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so after a break, id names the first view not
        // found; for example, a missing left shadow leaves id set to tv_tts_nav_left_shadow.
        missingId:
        {
            id = R.id.tv_tts_nav_center;
            View tvTtsNavCenter = ViewBindings.findChildViewById(rootView, id);
            if (tvTtsNavCenter == null) {
                break missingId;
            }

            id = R.id.tv_tts_nav_left_shadow;
            View tvTtsNavLeftShadow = ViewBindings.findChildViewById(rootView, id);
            if (tvTtsNavLeftShadow == null) {
                break missingId;
            }

            id = R.id.tv_tts_nav_right_shadow;
            View tvTtsNavRightShadow = ViewBindings.findChildViewById(rootView, id);
            if (tvTtsNavRightShadow == null) {
                break missingId;
            }

            return new ComponentAccessibilityBinding(
                    (View)rootView, tvTtsNavCenter, tvTtsNavLeftShadow, tvTtsNavRightShadow);
        }
        // getResourceName turns the numeric id into a readable resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
