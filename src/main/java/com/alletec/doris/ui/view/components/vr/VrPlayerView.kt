/*
 * Hosts the VR player. It picks a component set by display type and passes key, hover and touch
 * events to its plugins before normal dispatch. It also feeds an embedded plugin's slide-up
 * content into the bottom view. Embedded plugins are read on attach and on each external-plugins
 * change. The slide-up view built from them goes to an existing VrBottomViewComponent at once, and
 * to VrMaxComponents whenever components are created later.
 */
package com.alletec.doris.ui.view.components.vr

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.view.components.vr.playlist.VrBottomViewComponent
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.plugin.VrViewPlugins
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

/**
 * The VR player view: its controls are driven by the headset controller's pointer (hover and
 * press) and its back button; the playlist comes from an embedded plugin's slide-up content.
 */
@SuppressLint("ViewConstructor")
internal class VrPlayerView(
    rootView: DorisCoordinatorLayout,
    viewModel: DorisViewModel
) : BasePlayerView<VrPlayerViewComponents>(rootView, viewModel) {

    override var components: VrPlayerViewComponents
    override val plugins: VrViewPlugins

    private var slideUpView: ViewGroup? = null
    private var embeddedPlugins: ExternalPlugins.EmbeddedPlugins? = null

    /**
     * components is created before plugins; at this point slideUpView is still null, because
     * updateEmbeddedPlugins has not run yet.
     */
    init {
        components = createComponents(viewModel.screenStateViewModel.displayType)
        plugins = VrViewPlugins(this, viewModel)
    }

    override fun onExternalPluginsViewModelChanged() {
        updateEmbeddedPlugins(viewModel.externalPluginsViewModel.plugins?.embedded)
    }

    override fun onSafeAttachedToWindow() {
        super.onSafeAttachedToWindow()
        updateEmbeddedPlugins(viewModel.externalPluginsViewModel.plugins?.embedded)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        plugins.viewConfigChangePlugin.onConfigurationChanged(newConfig)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The timer manager sees every key event but cannot consume it; the result comes from
        // normal dispatch.
        plugins.viewTimerManager.dispatchKeyEvent(event)
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchHoverEvent(event: MotionEvent): Boolean {
        plugins.viewPointerEventManager.onMotionEvent(event)
        return super.dispatchHoverEvent(event)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        plugins.viewPointerEventManager.onMotionEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Only the non-naked set receives the current slideUpView.
     */
    override fun createComponents(displayType: DisplayType): VrPlayerViewComponents =
        if (displayType === DisplayType.NAKED) {
            VrNakedComponents(rootView, this, contentFrame, viewModel, adViewGroup)
        } else {
            VrMaxComponents(
                rootView = rootView,
                parentView = this,
                contentView = contentFrame,
                viewModel = viewModel,
                adOverlayFrameLayout = adViewGroup,
                slideUpView = slideUpView
            )
        }

    override fun removeComponents() {
        components.removeAllViews()
    }

    private fun updateEmbeddedPlugins(newEmbeddedPlugins: ExternalPlugins.EmbeddedPlugins?) {
        // The equality check skips repeated notifications, so the same plugins do not recreate the
        // slide-up view.
        if (newEmbeddedPlugins == embeddedPlugins) return
        embeddedPlugins = newEmbeddedPlugins
        // No plugins or no slide-up gives null, which empties the bottom view. The safe cast skips
        // an EMPTY slot or any other component type.
        slideUpView = embeddedPlugins?.slideUp?.createContentView()
        (components.bottomView as? VrBottomViewComponent)?.setEmbeddedView(slideUpView)
    }
}
