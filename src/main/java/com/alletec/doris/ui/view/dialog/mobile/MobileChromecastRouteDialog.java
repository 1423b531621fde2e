/*
 * Cast route chooser dialog that makes the created dialog immersive through ScreenUtils when the
 * hosting activity is fullscreen and a context is present. dismissAllowingStateLoss is ignored
 * unless the fragment is resumed; onStart and onStop only call through.
 */
package com.alletec.doris.ui.view.dialog.mobile;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.alletec.doris.utils.ScreenUtils;

public class MobileChromecastRouteDialog extends MediaRouteChooserDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (ScreenUtils.isActivityInFullScreen(getActivity())) {
            Context context = getContext();
            if (context != null) {
                ScreenUtils.setupImmersiveDialog(dialog, context);
            }
        }
        return dialog;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // A dismiss requested while not resumed is dropped rather than deferred, so the dialog
        // stays open.
        if (isResumed()) {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
