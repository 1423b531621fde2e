/*
 * Host view for the player that switches its content frame between zoom and fit scaling and ties
 * plugin lifecycle and external-plugin listening to window attachment. Subclasses supply the
 * plugins and the component set built for a display type. Setup on attach is deferred and runs
 * only if the view is still attached then, while teardown on detach runs at once.
 */
package com.alletec.doris.ui.view.host

import androidx.media3.ui.AspectRatioFrameLayout
import com.alletec.doris.ui.view.plugin.BaseViewPlugins
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.ExternalPluginsViewModel
import com.alletec.doris.ui.view.viewmodels.state.DisplayType

abstract class BasePlayerView<T : BasePlayerViewComponents>(
    rootView: DorisCoordinatorLayout,
    protected val viewModel: DorisViewModel
) : PlayerSurfaceHost(rootView), ExternalPluginsViewModel.OnChangeListener {

    /**
     * True only for the zoom resize mode, so fit or any other mode reads as not zoomed.
     */
    val isZoomedIn: Boolean
        get() = aspectRatioFrameLayout.resizeMode == AspectRatioFrameLayout.RESIZE_MODE_ZOOM

    abstract var components: T

    abstract val plugins: BaseViewPlugins

    abstract fun createComponents(displayType: DisplayType): T

    abstract fun removeComponents()

    fun zoomIn() {
        aspectRatioFrameLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    fun zoomOut() {
        aspectRatioFrameLayout.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Posting waits for a later message-loop pass; the attachment recheck skips setup for a
        // view detached in the meantime.
        post {
            if (isAttachedToWindow) onSafeAttachedToWindow()
        }
    }

    protected open fun onSafeAttachedToWindow() {
        plugins.onPlayerViewAttachedToWindow()
        viewModel.externalPluginsViewModel.addOnChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewModel.externalPluginsViewModel.removeOnChangeListener(this)
        plugins.onPlayerViewDetachedFromWindow()
    }

}
