/*
 * Hosts the TV player. It picks either a focusable full component set or a non-focusable naked one
 * by display type, and routes focus, configuration and key events to the TvViewPlugins helpers.
 * Embedded plugin content is read from the external plugins view model on attach and on every
 * change. Its slide-up view is then handed to the components' bottom view, and it is also passed
 * whenever full components are created.
 */
package com.alletec.doris.ui.view.components.tv

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.alletec.doris.ui.plugins.ExternalPlugins
import com.alletec.doris.ui.view.host.BasePlayerView
import com.alletec.doris.ui.view.host.DorisCoordinatorLayout
import com.alletec.doris.ui.view.host.TvCoordinatorLayoutProxy
import com.alletec.doris.ui.view.plugin.TvViewPlugins
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

@SuppressLint("ViewConstructor")
internal class TvPlayerView(
    rootView: DorisCoordinatorLayout,
    viewModel: DorisViewModel
) : BasePlayerView<TvPlayerViewComponents>(rootView, viewModel) {

    override var components: TvPlayerViewComponents
    override val plugins: TvViewPlugins

    /**
     * Still null when init first calls createComponents, so the first full component set starts
     * without slide-up content until updateEmbeddedPlugins sets it.
     */
    private var slideUpView: ViewGroup? = null
    private var embeddedPlugins: ExternalPlugins.EmbeddedPlugins? = null

    init {
        val displayType = viewModel.screenStateViewModel.displayType
        // Components are built before plugins is assigned; createComponents only touches focus
        // flags and views.
        components = createComponents(displayType)
        plugins = TvViewPlugins(this, viewModel)

        rootView.setProxy(TvCoordinatorLayoutProxy(this, adViewGroup))

        rootView.isFocusable = false
        // With FOCUS_AFTER_DESCENDANTS, this view takes focus itself only when no child wants it.
        descendantFocusability = FOCUS_AFTER_DESCENDANTS

        onFocusChangeListener = OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            plugins.viewFocusEventManager.onFocusChange(v!!, hasFocus)
        }
    }

    override fun onExternalPluginsViewModelChanged() {
        val plugins = viewModel.externalPluginsViewModel.plugins
        updateEmbeddedPlugins(plugins?.embedded)
    }

    override fun onSafeAttachedToWindow() {
        super.onSafeAttachedToWindow()

        val plugins = viewModel.externalPluginsViewModel.plugins
        updateEmbeddedPlugins(plugins?.embedded)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        plugins.viewConfigChangePlugin.onConfigurationChanged(newConfig)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The timer manager sees every key event before anything can consume it.
        plugins.viewTimerManager.dispatchKeyEvent(event)

        if (plugins.viewKeyEventDispatcher.dispatchKeyEvent(event)) return true

        return super.dispatchKeyEvent(event)
    }

    /**
     * The dispatcher is only notified here; its result is ignored and the superclass decides the
     * return value.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        plugins.viewKeyEventDispatcher.onKeyDown(keyCode, event)

        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        plugins.viewKeyEventDispatcher.onKeyUp(keyCode, event)

        return super.onKeyUp(keyCode, event)
    }

    override fun createComponents(displayType: DisplayType): TvPlayerViewComponents {
        // Naked mode gives up focus, while any other type takes focus so that key events are
        // delivered to this view.
        return if (displayType === DisplayType.NAKED) {
            isFocusable = false
            isFocusableInTouchMode = false
            clearFocus()
            TvNakedComponents(rootView, this, contentFrame, viewModel, adViewGroup)
        } else {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()

            TvMaxComponents(
                rootView = rootView,
                parentView = this,
                contentView = contentFrame,
                viewModel = viewModel,
                adOverlayFrameLayout = adViewGroup,
                slideUpView = slideUpView
            )
        }
    }

    override fun removeComponents() {
        components.removeAllViews()
    }

    private fun updateEmbeddedPlugins(newEmbeddedPlugins: ExternalPlugins.EmbeddedPlugins?) {
        // Compared with ==, so an equal plugins object from repeated attach or change callbacks
        // creates no new view.
        if (newEmbeddedPlugins == embeddedPlugins) return
        embeddedPlugins = newEmbeddedPlugins

        // Null when the plugins or their slideUp entry are absent, and that null is passed on to
        // the bottom view as well.
        slideUpView = embeddedPlugins?.slideUp?.createContentView()

        components.tvBottomView.setEmbeddedView(slideUpView)
    }
}
