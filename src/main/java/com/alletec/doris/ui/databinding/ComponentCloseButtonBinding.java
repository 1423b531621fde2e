/*
 * View binding for the close button layout, inflated into a caller-supplied parent that then
 * becomes the binding's root. bind requires one ImageButton, button_close, somewhere under that
 * parent. If it is absent, bind throws NullPointerException with the resource name of the missing
 * id rather than returning a partial binding.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentCloseButtonBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageButton buttonClose;

    private ComponentCloseButtonBinding(@NonNull View rootView, @NonNull ImageButton buttonClose) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentCloseButtonBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // A null parent would leave nowhere to inflate into and nothing to bind, so it is rejected
        // first.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout's views are attached to the parent, so the parent is what bind searches.
        inflater.inflate(R.layout.component_close_button, parent);
        return bind(parent);
    }

    @NonNull
    public static ComponentCloseButtonBinding bind(@NonNull View rootView) {
        int id;
        // id holds button_close when the break fires, so the message names it.
        missingId: {
            id = R.id.button_close;
            ImageButton buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            return new ComponentCloseButtonBinding((View)rootView, buttonClose);
        }
        // Resolves the numeric id to its resource name for the error text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
