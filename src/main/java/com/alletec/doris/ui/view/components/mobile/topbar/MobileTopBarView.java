/*
 * Builds the mobile top bar with settings, share, external-overlay and Chromecast buttons, and
 * keeps their visibility in step with the toggles, screen-state and external-plugins view models.
 * The Chromecast slot holds a MediaRouteButton created in code and made non-interactive. Taps
 * therefore go to the surrounding container, and the component opens the route dialog itself. Each
 * view-model callback re-runs only the updates that depend on the changed model, while attach
 * re-runs all of them.
 */
package com.alletec.doris.ui.view.components.mobile.topbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import com.bumptech.glide.Glide;
import com.alletec.doris.ui.R;
import com.alletec.doris.ui.plugins.ExpandedOverlayPluginComponent;
import com.alletec.doris.ui.plugins.ExternalPlugins;
import com.alletec.doris.ui.plugins.OverlayButton;
import com.alletec.doris.ui.plugins.SideOverlayPluginComponent;
import com.alletec.doris.ui.view.components.shared.base.BaseView;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;
import com.alletec.doris.ui.view.viewmodels.state.DisplayType;
import com.google.android.gms.cast.framework.CastButtonFactory;

/**
 * The top bar view which is used in mobile screens.
 *
 * @see com.alletec.doris.ui.view.components.mobile.topbar.MobileTopBarComponent
 */
public class MobileTopBarView extends BaseView {

    /**
     * Chromecast button.
     * @see #initMediaRouteButton()
     */
    @Nullable
    public RelativeLayout buttonChromecast;

    /**
     * External overlay button.
     */
    @Nullable
    public ImageView buttonExternalOverlay;
    /**
     * Settings button. Its visibility comes only from the toggles view model.
     */
    @Nullable
    public ImageView buttonSettings;
    /**
     * Share button.
     */
    @Nullable
    public ImageView buttonShare;

    /**
     * Instance of {@link MediaRouteButton}.
     */
    public MediaRouteButton mediaRouteButton;

    public MobileTopBarView(ViewGroup parent, DorisViewModel viewModel) {
        super(parent, viewModel);
    }

    @CallSuper
    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_top_bar, this);

        buttonExternalOverlay = findViewById(R.id.button_external_stats);

        buttonSettings = findViewById(R.id.button_settings);
        buttonSettings.setContentDescription(getTranslation().get("ttsSettings"));

        buttonShare = findViewById(R.id.button_share);
        buttonShare.setContentDescription(getTranslation().get("ttsShare"));

        // Must come before the addView below, which would otherwise receive a null button.
        initMediaRouteButton();

        buttonChromecast = findViewById(R.id.button_chromecast);
        buttonChromecast.addView(mediaRouteButton);

        // Applies the initial state so the bar is correct before any view-model callback fires.
        updateExternalOverlayButton();
        updateShareButtonVisibility();
        updateSettingsButtonVisibility();
    }

    @Override
    public void onExternalPluginsViewModelChanged() {
        updateExternalOverlayButton();
    }

    @Override
    public void onTogglesViewModelChanged(boolean animateChanges) {
        updateSettingsButtonVisibility();
        updateShareButtonVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateExternalOverlayButton();
        updateShareButtonVisibility();
        updateSettingsButtonVisibility();
    }

    /**
     * Settings visibility does not depend on the display type, so only the overlay and share
     * buttons are refreshed here.
     */
    public void onDisplayTypeChanged(@NonNull DisplayType displayType) {
        updateExternalOverlayButton();
        updateShareButtonVisibility();
    }

    @SuppressLint("RestrictedApi")
    private void initMediaRouteButton() {
        // The provider builds its button from this AppCompat-themed wrapper of the host context
        // rather than from the host context directly.
        final Context context = new ContextThemeWrapper(getContext(), androidx.appcompat.R
                .style.Theme_AppCompat_NoActionBar);
        final MediaRouteActionProvider mediaRouteActionProvider = new MediaRouteActionProvider(context);
        mediaRouteButton = mediaRouteActionProvider.onCreateMediaRouteButton();
        // Clicks, focus and background are turned off so the button serves only as an icon and a
        // dialog host. Taps land on buttonChromecast, whose listener goes through the component.
        mediaRouteButton.setClickable(false);
        mediaRouteButton.setFocusableInTouchMode(false);
        mediaRouteButton.setFocusable(false);
        mediaRouteButton.setBackground(null);
        // Registers the button with the Cast framework so it reflects the available cast routes.
        CastButtonFactory.setUpMediaRouteButton(parent.getContext(), mediaRouteButton);
    }

    private void updateExternalOverlayButton() {
        final OverlayButton overlayButton = getOverlayButton();
        // Shown only when a plugin supplies a button and the display is maximized. For example, a
        // side-overlay button in a non-maximized display stays GONE.
        final boolean isShown = overlayButton != null && viewModel.screenStateViewModel.displayType.isMax();
        buttonExternalOverlay.setVisibility(isShown ? View.VISIBLE : View.GONE);
        buttonExternalOverlay.setContentDescription(overlayButton != null ? overlayButton.getLabel() : null);

        // Without an icon, the current image is kept and only visibility and description change.
        String iconUrl = overlayButton != null ? overlayButton.getIconUrl() : null;
        if (iconUrl == null) {
            return;
        }

        // The icon is either a remote URL or the name of a drawable resource
        if (URLUtil.isValidUrl(iconUrl)) {
            Glide.with(buttonExternalOverlay)
                .load(iconUrl)
                .into(buttonExternalOverlay);
        } else {
            // Looks the name up as a drawable in the app's package. A result of 0 means no such
            // resource, and the current image is then left unchanged.
            int res = getResources().getIdentifier(iconUrl, "drawable", getContext().getPackageName());
            if (res != 0) {
                buttonExternalOverlay.setImageResource(res);
            }
        }
    }

    private OverlayButton getOverlayButton() {
        final ExternalPlugins plugins = viewModel.externalPluginsViewModel.getPlugins();
        final ExternalPlugins.OverlayPlugins overlaysPlugin = plugins != null ? plugins.getOverlays() : null;
        // The expanded overlay's button takes precedence, and the side overlay's button is used
        // only when there is no expanded overlay. A null at any level gives null.
        if (overlaysPlugin != null) {
            final ExpandedOverlayPluginComponent expanded = overlaysPlugin.getExpanded();
            if (expanded != null) {
                return expanded.getButton();
            }

            final SideOverlayPluginComponent side = overlaysPlugin.getSide();
            if (side != null) {
                return side.getButton();
            }
        }

        return null;
    }

    private void updateShareButtonVisibility() {
        // Share appears only when the display is maximized and the toggles enable it, so either
        // condition alone keeps it GONE.
        final boolean isVisible = viewModel.screenStateViewModel.displayType.isMax()
                && viewModel.togglesViewModel.isShareButtonVisible;

        buttonShare.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void updateSettingsButtonVisibility() {
        buttonSettings.setVisibility(viewModel.togglesViewModel.isSettingsButtonVisible ? VISIBLE : GONE);
    }

}
