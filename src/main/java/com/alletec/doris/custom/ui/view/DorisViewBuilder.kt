/*
 * Chooses and constructs the player view for the current device: build checks whether the parent's
 * context is a TV and hands off to the TV or mobile constructor. The TV view receives the external
 * view provider and the mobile view the overlay factory, so one of those arguments goes unused on
 * each call. Both views share the given parent and view model.
 */
package com.alletec.doris.custom.ui.view

import com.alletec.doris.custom.ui.view.components.DorisBasePlayerView
import com.alletec.doris.custom.ui.view.components.DorisCoordinatorLayout
import com.alletec.doris.custom.ui.view.components.mobile.DorisMobilePlayerView
import com.alletec.doris.custom.ui.view.components.mobile.overlay.OverlayViewFactory
import com.alletec.doris.custom.ui.view.components.tv.DorisTvPlayerView
import com.alletec.doris.custom.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.utils.isTv

object DorisViewBuilder {

    @JvmStatic
    fun build(
        parentView: DorisCoordinatorLayout,
        overlayViewFactory: OverlayViewFactory,
        externalViewProvider: ExternalViewProvider,
        viewModel: DorisViewModel
    ): DorisBasePlayerView<*> {
        // The device type is read from the parent view's context on every call, so nothing is
        // cached.
        return if (parentView.context.isTv) {
            buildTvPlayerView(parentView, viewModel, externalViewProvider)
        } else {
            buildMobilePlayerView(parentView, viewModel, overlayViewFactory)
        }
    }

    fun buildTvPlayerView(
        parentView: DorisCoordinatorLayout,
        viewModel: DorisViewModel,
        externalViewProvider: ExternalViewProvider
    ): DorisTvPlayerView {
        return DorisTvPlayerView(parentView, viewModel, externalViewProvider)
    }

    fun buildMobilePlayerView(
        parentView: DorisCoordinatorLayout,
        viewModel: DorisViewModel,
        overlayViewFactory: OverlayViewFactory
    ): DorisMobilePlayerView {
        return DorisMobilePlayerView(parentView, viewModel, overlayViewFactory)
    }
}
