/*
 * Inflates the mobile screen-control bar and keeps its full-screen button and its height in step
 * with the view model. The button's icon and spoken description follow the display type, and its
 * visibility follows the toggles view model. The bar's height is recomputed whenever the
 * advanced-annotation flag from the metadata view model changes. init must run before the attach
 * and change callbacks, because they use the button that init looks up.
 */
package com.alletec.doris.ui.view.components.mobile.screencontrol;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.base.BaseView;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;

/**
 * The screen controls view which is used in mobile screens.
 *
 * @see com.alletec.doris.ui.view.components.mobile.screencontrol.MobileScreenControlsComponent
 */
public class MobileScreenControlsView extends BaseView {

    /**
     * Full screen button.
     */
    protected ImageView fullScreenButton;

    /**
     * Last advanced-annotation value applied to the height. It starts false, so a model that
     * reports false never triggers a resize.
     */
    private boolean hasAdvancedAnnotation;

    public MobileScreenControlsView(ViewGroup parent, DorisViewModel viewModel) {
        super(parent, viewModel);
    }

    @CallSuper
    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_screen_controls, this);

        fullScreenButton = findViewById(R.id.button_fullscreen);
        // Same mapping as toggleFullScreen(!isMax()): a maximized display gets the "off" icon and
        // description.
        fullScreenButton.setImageResource(viewModel.screenStateViewModel.displayType.isMax()
                ? R.drawable.ic_fullscreen_off : R.drawable.ic_fullscreen_on);
        fullScreenButton.setContentDescription(viewModel.screenStateViewModel.displayType.isMax()
                ? getTranslation().get("ttsFullScreenOff") : getTranslation().get("ttsFullScreenOn"));

        updateFullScreenButtonVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Catches up on annotation and toggle state that may have changed while the view was
        // detached.
        checkHasAdvancedAnnotationChanged();

        updateFullScreenButtonVisibility();
    }

    @Override
    public void onMetadataViewModelChanged() {
        checkHasAdvancedAnnotationChanged();
    }

    @Override
    public void onTogglesViewModelChanged(boolean animateChanges) {
        updateFullScreenButtonVisibility();
    }

    /**
     * Toggles the state of full screen button to on or off based on given boolean value.
     *
     * @param toggle true to toggle on the button, false to toggle off
     */
    public void toggleFullScreen(boolean toggle) {
        fullScreenButton.setImageResource(toggle ? R.drawable.ic_fullscreen_on : R.drawable.ic_fullscreen_off);
        fullScreenButton.setContentDescription(toggle ? getTranslation().get("ttsFullScreenOn")
                : getTranslation().get("ttsFullScreenOff"));
    }

    /**
     * Compares against the cached flag so the layout is reset only when the value actually flips,
     * not on every metadata update.
     */
    private void checkHasAdvancedAnnotationChanged() {
        final boolean hasAdvancedAnnotation = viewModel.metadataViewModel.hasAdvancedAnnotation();
        if (this.hasAdvancedAnnotation != hasAdvancedAnnotation) {
            onHasAdvancedAnnotationChanged(hasAdvancedAnnotation);
        }
    }

    private void onHasAdvancedAnnotationChanged(boolean hasAdvancedAnnotation) {
        this.hasAdvancedAnnotation = hasAdvancedAnnotation;

        // Reuses the current params object and sets it back, so setLayoutParams requests a new
        // layout with the changed height.
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = getTimeBarHeight();
        setLayoutParams(layoutParams);
    }

    /**
     * Uses the advanced height only when the content has advanced annotations and the display is
     * maximized. Any other case, such as advanced annotations in a non-maximized display, gets the
     * simple height.
     */
    private int getTimeBarHeight() {
        final boolean fullscreen = viewModel.screenStateViewModel.displayType.isMax();
        final int result;
        if (hasAdvancedAnnotation && fullscreen) {
            result = getResources().getDimensionPixelSize(R.dimen.advance_time_bar_height);
        } else {
            result = getResources().getDimensionPixelSize(R.dimen.simple_time_bar_height);
        }

        return result;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button gives up its space in the layout.
     */
    private void updateFullScreenButtonVisibility() {
        fullScreenButton.setVisibility(viewModel.togglesViewModel.isFullScreenButtonVisible ? View.VISIBLE : View.GONE);
    }
}
