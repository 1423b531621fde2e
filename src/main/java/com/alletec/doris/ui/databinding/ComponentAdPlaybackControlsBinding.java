/*
 * View binding for the ad playback controls layout, whose root is a RelativeLayout holding one
 * required play button. inflate builds the layout, optionally adds it to a parent, and hands the
 * inflated root to bind. bind finds the button, casts the root and fails with the missing
 * resource's name if the button is absent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentAdPlaybackControlsBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton buttonPlay;

    private ComponentAdPlaybackControlsBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton buttonPlay) {
        this.rootView = rootView;
        this.buttonPlay = buttonPlay;
    }

    @NonNull
    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentAdPlaybackControlsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates standalone, without layout parameters from a parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ComponentAdPlaybackControlsBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout parameters; attaching is done by hand so that bind
        // receives the inflated root and not the parent. When attachToParent is true, the parent
        // must be non-null.
        View root = inflater.inflate(R.layout.component_ad_playback_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ComponentAdPlaybackControlsBinding bind(@NonNull View rootView) {
        int id;
        // After a break, id holds the id of the view that was not found, for the message below.
        missingId: {
            id = R.id.button_play;
            ImageButton buttonPlay = ViewBindings.findChildViewById(rootView, id);
            if (buttonPlay == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the layout's root is not a RelativeLayout.
            return new ComponentAdPlaybackControlsBinding((RelativeLayout) rootView, buttonPlay);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
