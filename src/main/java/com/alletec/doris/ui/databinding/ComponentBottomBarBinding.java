/*
 * View binding for the bottom bar layout, inflated into a caller-supplied parent that becomes the
 * binding's root. No child views are looked up, so bind fails only on a null root.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentBottomBarBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    private ComponentBottomBarBinding(@NonNull View rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentBottomBarBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // The parent receives the inflated views and becomes the root, so null is rejected up
        // front.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches to the parent; bind is then given the parent, not a separately returned view.
        inflater.inflate(R.layout.component_bottom_bar, parent);
        return bind(parent);
    }

    @NonNull
    public static ComponentBottomBarBinding bind(@NonNull View rootView) {
        // Stops a null root from being stored behind the non-null annotation.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ComponentBottomBarBinding((View) rootView);
    }
}
