/*
 * View binding for the audio label layout, inflated into a caller-supplied parent that then serves
 * as the binding's root. bind requires one TextView, audioOnlyTextLabel, under that root and
 * throws NullPointerException naming the resource if it is absent.
 */
package com.alletec.doris.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alletec.doris.ui.R;

public final class ComponentAudioLabelBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView audioOnlyTextLabel;

    private ComponentAudioLabelBinding(@NonNull View rootView, @NonNull TextView audioOnlyTextLabel) {
        this.rootView = rootView;
        this.audioOnlyTextLabel = audioOnlyTextLabel;
    }

    @NonNull
    @Override
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ComponentAudioLabelBinding inflate(
            @NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent
    ) {
        // A null parent would leave no view to inflate into or bind, so it is rejected first.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // Attaches the layout's views to the parent, which is why bind is handed the parent.
        inflater.inflate(R.layout.component_audio_label, parent);
        return bind(parent);
    }

    @NonNull
    public static ComponentAudioLabelBinding bind(@NonNull View rootView) {
        int id;
        // id is set before the lookup so that the message below can name it after a break.
        missingId: {
            id = R.id.audioOnlyTextLabel;
            TextView audioOnlyTextLabel = ViewBindings.findChildViewById(rootView, id);
            if (audioOnlyTextLabel == null) {
                break missingId;
            }

            return new ComponentAudioLabelBinding((View) rootView, audioOnlyTextLabel);
        }
        // Turns the numeric id into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
