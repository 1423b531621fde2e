/*
 * View binding for the channel logo layout, whose root is a single AppCompatImageView. The binding
 * exposes that view both as the root and as channelLogoImageView, so the two fields refer to the
 * same object. inflate builds the view, adds it to a parent only when asked, and then binds it.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentChannelLogoBinding implements ViewBinding {
    @NonNull
    private final AppCompatImageView rootView;

    @NonNull
    public final AppCompatImageView channelLogoImageView;

    private ComponentChannelLogoBinding(@NonNull AppCompatImageView rootView,
            @NonNull AppCompatImageView channelLogoImageView) {
        this.rootView = rootView;
        this.channelLogoImageView = channelLogoImageView;
    }

    @NonNull
    @Override
    public AppCompatImageView getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentChannelLogoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComponentChannelLogoBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that the image view itself is returned; addView below
        // attaches it when requested and needs a non-null parent.
        View root = inflater.inflate(R.layout.component_channel_logo, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComponentChannelLogoBinding bind(@NonNull View rootView) {
        // Null is rejected here because the cast below would let it through.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the layout's root is not an AppCompatImageView.
        AppCompatImageView imageView = (AppCompatImageView) rootView;

        // One view fills both fields, so changes made through either are the same change.
        return new ComponentChannelLogoBinding(imageView, imageView);
    }
}
