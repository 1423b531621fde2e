/*
 * Wires the mobile screen controls view to the component output: a tap on the full-screen button
 * is sent as a full-screen request, and display-type changes update the button.
 */
package com.alletec.doris.ui.view.components.mobile.screencontrol;

import androidx.annotation.NonNull;

import com.alletec.doris.ui.view.components.mobile.screencontrol.base.BaseScreenControlsComponent;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

/**
 * {@link BaseScreenControlsComponent} implementation for mobile view.
 */
public class MobileScreenControlsComponent extends BaseScreenControlsComponent<MobileScreenControlsView> {

    public MobileScreenControlsComponent(@NonNull MobileScreenControlsView view) {
        super(view);

        view.fullScreenButton.setOnClickListener(v -> output.onFullScreen());
    }

    @Override
    public void onDisplayTypeChanged(@NonNull DisplayType displayType) {
        // Inverted because the button offers the opposite state, so a maximized display passes
        // false and shows the "off" icon.
        view.toggleFullScreen(!displayType.isMax());
    }
}
