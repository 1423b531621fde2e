/*
 * Hosts the mobile player. At construction it installs a proxy on the root layout, builds the
 * component set for the current display type, and then builds the plugin bundle. Touch and key
 * events go to plugin managers before the base view handles them. External overlay plugins become
 * an ExpandedOverlay or a SideOverlay, which is kept in overlayView and placed in the components'
 * external overlay slot; each new component set receives the current overlayView. On attach the
 * overlay is refreshed and a window-insets listener is installed that reapplies cutout padding;
 * the listener is removed on detach.
 */
package com.alletec.doris.ui.view.components.mobile

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.MotionEvent

import androidx.annotation.UiThread
import androidx.core.view.ViewCompat

import com.alletec.doris.ui.plugins.ExternalPlugins.OverlayPlugins
import com.alletec.doris.ui.utils.DisplayCutoutHandler
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.host.MobileCoordinatorLayoutProxy
import com.alletec.doris.ui.view.overlay.ExpandedOverlay
import com.alletec.doris.ui.view.overlay.SideOverlay
import com.alletec.doris.ui.view.overlay.base.BaseOverlay
import com.alletec.doris.ui.view.plugin.MobileViewPlugins
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

internal class MobilePlayerView(
    rootView: DorisCoordinatorLayout,
    viewModel: DorisViewModel,
) : BasePlayerView<MobilePlayerViewComponents>(
    rootView = rootView,
    viewModel = viewModel,
) {

    /**
     * The last overlay plugins applied; updateOverlay compares against it by equality to skip
     * rebuilding the same overlay.
     */
    private var overlayPlugins: OverlayPlugins? = null
    private var overlayView: BaseOverlay? = null
    private var displayCutoutHandler: DisplayCutoutHandler? = null

    override var components: MobilePlayerViewComponents

    override val plugins: MobileViewPlugins

    init {
        rootView.setProxy(MobileCoordinatorLayoutProxy(rootView, this))
        // Fields are initialised before this block, so overlayView is still null here and the
        // first component set gets no overlay until updateOverlay runs.
        components = createComponents(viewModel.screenStateViewModel.displayType)
        plugins = MobileViewPlugins(this, viewModel)
    }

    override fun onExternalPluginsViewModelChanged() {
        val overlays = viewModel.externalPluginsViewModel.plugins?.overlays
        updateOverlay(overlays)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        // A null configuration still reaches the base class but is not forwarded to the plugins.
        plugins.onConfigurationChanged(newConfig ?: return)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The gesture manager sees every touch event, but only the base class decides whether the
        // event is consumed.
        plugins.viewGestureManager.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        plugins.viewTouchEventDispatcher.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The timer manager sees every key event whether or not it is consumed afterwards.
        plugins.viewTimerManager.dispatchKeyEvent(event)
        // Because || short-circuits, the base dispatch is skipped whenever the plugin key
        // dispatcher returns true.
        return plugins.viewKeyEventDispatcher.dispatchKeyEvent(event) ||
            super.dispatchKeyEvent(event)
    }

    /**
     * REGULAR and MAX share one component class, which takes viewModel before adViewGroup, unlike
     * the other three.
     */
    override fun createComponents(displayType: DisplayType): MobilePlayerViewComponents =
        when (displayType) {
            DisplayType.NAKED -> MobileNakedComponents(
                rootView,
                this,
                contentFrame,
                adViewGroup,
                overlayView,
                viewModel,
            )
            DisplayType.MINIBAR -> MobileMinibarComponents(
                rootView,
                this,
                contentFrame,
                adViewGroup,
                overlayView,
                viewModel,
            )
            DisplayType.MINIPLAYER -> MobileMiniPlayerComponents(
                rootView,
                this,
                contentFrame,
                adViewGroup,
                overlayView,
                viewModel,
            )
            DisplayType.REGULAR, DisplayType.MAX -> MobileRegularComponents(
                rootView,
                this,
                contentFrame,
                viewModel,
                adViewGroup,
                overlayView,
            )
        }

    override fun removeComponents() {
        components.removeAllViews()
        // Clearing this makes the next updateOverlay rebuild the overlay even if the same plugins
        // are reported again.
        overlayPlugins = null
    }

    override fun onSafeAttachedToWindow() {
        super.onSafeAttachedToWindow()
        val overlays = viewModel.externalPluginsViewModel.plugins?.overlays
        updateOverlay(overlays)
        // Only the regular layout has bar containers; without them (picture-in-picture, minibar) the handler
        // leaves the padding alone.
        displayCutoutHandler = DisplayCutoutHandler(
            this,
            components.topBarContainer,
            components.bottomBarContainer,
        )
        // The insets are returned unconsumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            displayCutoutHandler?.handleDisplayCutouts()
            insets
        }
        // Applies the cutout padding right away rather than waiting for the next insets dispatch.
        displayCutoutHandler?.handleDisplayCutouts()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ViewCompat.setOnApplyWindowInsetsListener(this, null)
    }

    @UiThread
    private fun updateOverlay(newOverlayPlugins: OverlayPlugins?) {
        if (newOverlayPlugins == overlayPlugins) return

        overlayPlugins = newOverlayPlugins
        // The field must be assigned before this call, because createOverlayView reads
        // overlayPlugins rather than taking a parameter.
        overlayView = if (newOverlayPlugins != null) {
            createOverlayView()
        } else {
            null
        }

        components.externalOverlay.setOverlayView(overlayView)
    }

    private fun createOverlayView(): BaseOverlay? {
        val overlayPlugins = overlayPlugins ?: return null

        val isRtl = viewModel.screenStateViewModel.isLayoutDirectionRtl

        // Expanded takes precedence over side. If both are null, overlayView becomes null even
        // though the plugins are not.
        overlayPlugins.expanded?.let {
            return ExpandedOverlay(
                parent = contentFrame,
                surfaceView = surfaceView,
                side = it.sideOverlayFactory.createContentView(),
                bottom = it.bottomOverlayFactory.createContentView(),
                isRtl = isRtl,
            )
        }

        return overlayPlugins.side?.let {
            // Unlike the expanded overlay, the side overlay gets no parent or surface view, only
            // its content and a fixed width ratio.
            SideOverlay(
                side = it.factory.createContentView(),
                widthRatio = 0.48f,
                isRtl = isRtl,
            )
        }
    }
}
