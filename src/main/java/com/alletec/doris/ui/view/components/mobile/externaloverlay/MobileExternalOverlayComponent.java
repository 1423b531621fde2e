/*
 * Hosts one overlay view inside the mobile container view and runs its show and hide animations.
 * The constructor and setOverlayView both go through setOverlayInternal, which swaps the
 * container's child. show, hide and hideImmediately check the overlay's visibility first, so
 * repeated calls do nothing, and they call the base show or hide only after the overlay's own
 * animation callback has run. Tapping the container or using the overlay's close control reports
 * true to output.onClose, while hide and hideImmediately report false.
 */
package com.alletec.doris.ui.view.components.mobile.externaloverlay;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.alletec.doris.ui.view.components.mobile.externaloverlay.base.BaseExternalOverlayComponent;
import com.alletec.doris.ui.view.overlay.base.BaseOverlay;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;

/**
 * Mobile implementation of {@link BaseExternalOverlayComponent}.
 */
public class MobileExternalOverlayComponent extends BaseExternalOverlayComponent<MobileExternalOverlayView> {

    private BaseOverlay overlay;

    public MobileExternalOverlayComponent(MobileExternalOverlayView view, BaseOverlay overlayView) {
        super(view);
        // A tap on the container closes the overlay and is reported as a user action (true).
        this.view.setOnClickListener(v -> output.onClose(true));
        setOverlayInternal(overlayView);
    }

    @Override
    public void setOverlayView(BaseOverlay overlayView) {
        // The old overlay is hidden without animation before it is detached, so it is not left
        // visible partway through an animation.
        hideImmediately();
        setOverlayInternal(overlayView);
    }

    private void setOverlayInternal(BaseOverlay overlayView) {
        this.overlay = overlayView;
        // The container is cleared before the null check, so passing null leaves it empty.
        view.removeAllViews();
        if(overlay == null) return;
        ViewParent parent = overlay.getParent();
        // A view can have only one parent, and addView throws if the overlay is still attached
        // elsewhere.
        if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(overlay);
        overlay.setOnCloseListener(() -> output.onClose(true));
        view.addView(overlay);
    }

    @Override
    public void show() {
        if (overlay == null || overlay.getVisibility()==View.VISIBLE) return;
        // The overlay is marked visible and the base show runs 50 ms after the overlay's show
        // callback fires.
        overlay.show(() -> view.postDelayed(() -> {
            overlay.setVisibility(View.VISIBLE);
            MobileExternalOverlayComponent.super.show();
        },50));
    }

    @Override
    public void hide() {
        // In picture-in-picture the overlay skips its animation and hides at once.
        boolean isPictureInPictureMode = getViewModel().screenStateViewModel.isInPictureInPictureMode;
        if (overlay == null || overlay.getVisibility()==View.GONE) return;
        output.onClose(false);
        if (isPictureInPictureMode){
            overlay.hideImmediately(() -> {
                overlay.setVisibility(View.GONE);
                MobileExternalOverlayComponent.super.hide();
            });
        }else{
            overlay.hide(() -> {
                overlay.setVisibility(View.GONE);
                MobileExternalOverlayComponent.super.hide();
            });
        }

    }

    @Override
    public void hideImmediately() {
        if (overlay == null || overlay.getVisibility()==View.GONE) return;
        output.onClose(false);
        overlay.hideImmediately(() -> {
            overlay.setVisibility(View.GONE);
            MobileExternalOverlayComponent.super.hide();
        });
    }

    @Override
    public void onDisplayTypeChanged(DisplayType displayType) {
        // A null overlay also takes this branch, but hideImmediately then returns early.
        if(overlay == null || overlay.shouldDismissOnRotation()) {
            if(!displayType.isMax()) hideImmediately();
        }
    }
}
