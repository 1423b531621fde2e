/*
 * Connects the mobile top bar's buttons to the component output and drives the Chromecast route
 * dialog. Each click is forwarded to the matching output callback. show and hide also report the
 * new visibility to the output after the base behaviour has run.
 */
package com.alletec.doris.ui.view.components.mobile.topbar;

import android.view.View;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

import com.alletec.doris.ui.view.components.shared.topbar.base.BaseTopBarComponent;
import com.alletec.doris.ui.view.dialog.mobile.MobileChromecastRouteDialog;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

public class MobileTopBarComponent extends BaseTopBarComponent<MobileTopBarView> {

    public MobileTopBarComponent(MobileTopBarView view) {
        super(view);

        view.buttonSettings.setOnClickListener(v -> output.onSettings());
        view.buttonExternalOverlay.setOnClickListener(v -> output.onExternalOverlay());
        view.buttonChromecast.setOnClickListener(v -> output.onChromecast());
        view.buttonShare.setOnClickListener(v -> output.onShare());
    }

    @Override
    public void showChromecastButton(boolean show) {
        view.buttonChromecast.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showChromecastDialog(MobileChromecastRouteDialog dialog) {
        // A null dialog is ignored, which leaves the route button's previous dialog factory in
        // place.
        if (dialog == null) {
           return;
        }

        // The factory hands back the caller's ready-made dialog instead of letting the route
        // button build its own chooser.
        view.mediaRouteButton.setDialogFactory(new MediaRouteDialogFactory() {
            @Override
            public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
                return dialog;
            }
        });
        // Must follow setDialogFactory so that showDialog opens the dialog just supplied.
        view.mediaRouteButton.showDialog();
    }

    @Override
    public void onDisplayTypeChanged(DisplayType type) {
        view.onDisplayTypeChanged(type);
    }

    @Override
    public void show() {
        super.show();

        // Reported after the base show, so listeners are notified once the bar has been shown.
        output.onVisibilityChanged(true);
    }

    @Override
    public void hide() {
        super.hide();

        output.onVisibilityChanged(false);
    }
}
