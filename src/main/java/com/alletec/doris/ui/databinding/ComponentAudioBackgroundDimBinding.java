/*
 * View binding for the audio background dim layout, a RelativeLayout root with no bound children.
 * The binding only gives typed access to that root, whether it was inflated standalone or into a
 * parent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alletec.doris.ui.R;

public final class ComponentAudioBackgroundDimBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    private ComponentAudioBackgroundDimBinding(@NonNull RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentAudioBackgroundDimBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComponentAudioBackgroundDimBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching, then attaches manually when asked, so bind always gets the
        // layout's own root; a null parent with attachToParent true would fail on addView.
        View root = inflater.inflate(R.layout.component_audio_background_dim, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComponentAudioBackgroundDimBinding bind(@NonNull View rootView) {
        // Casting null would succeed and store a null root, so it is rejected here instead.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the root is not a RelativeLayout.
        return new ComponentAudioBackgroundDimBinding((RelativeLayout) rootView);
    }
}
