/*
 * Base layout for player overlay views: it starts hidden, can force left-to-right layout, and
 * calls the subclass init() from its constructor. While attached to a window it registers itself
 * as change listener on seven view models of the shared DorisViewModel and removes itself from the
 * same seven on detach, so callbacks arrive only while attached. Key events go first to an
 * optional KeyEventListener and fall back to normal dispatch.
 */
package com.alletec.doris.ui.view.components.shared.base

import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.immutable.TranslationViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.ExternalPluginsViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MediaViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.MetadataViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.PlaylistViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel
import com.alletec.doris.ui.view.viewmodels.state.AdsStateViewModel
import com.alletec.doris.ui.view.viewmodels.state.NonLinearAdsStateViewModel
import com.alletec.doris.utils.withResourceUiMode

abstract class BaseView(
    @JvmField protected val parent: ViewGroup,
    @JvmField val viewModel: DorisViewModel,
) : RelativeLayout(parent.context.withResourceUiMode()),
    MetadataViewModel.OnChangeListener,
    PlaylistViewModel.OnChangeListener,
    MediaViewModel.OnChangeListener,
    TogglesViewModel.OnChangeListener,
    ExternalPluginsViewModel.OnChangeListener,
    AdsStateViewModel.OnChangeListener,
    NonLinearAdsStateViewModel.OnChangeListener {

    /**
     * Read through the view model on every access, so it follows whichever translationViewModel
     * the view model currently holds.
     */
    val translation: TranslationViewModel
        get() = viewModel.translationViewModel

    private var onAttachListener: OnAttachListener? = null

    private var keyEventListener: KeyEventListener? = null

    fun setBaseViewListener(listener: OnAttachListener?) {
        onAttachListener = listener
    }

    fun setKeyEventListener(listener: KeyEventListener?) {
        keyEventListener = listener
    }

    init {
        visibility = GONE
        if (shouldForceLtrLayoutDirection()) {
            layoutDirection = LAYOUT_DIRECTION_LTR
        }
        // init() runs inside the base constructor, before any subclass property initializers, so
        // overrides must not rely on subclass fields already being set.
        init()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The attach listener is told before the view-model listeners are registered, and on
        // detach it is told before they are removed.
        onAttachListener?.onAttached()
        viewModel.metadataViewModel.addOnChangeListener(this)
        viewModel.mediaViewModel.addOnChangeListener(this)
        viewModel.playlistViewModel.addOnChangeListener(this)
        viewModel.togglesViewModel.addOnChangeListener(this)
        viewModel.externalPluginsViewModel.addOnChangeListener(this)
        viewModel.adsStateViewModel.addOnChangeListener(this)
        viewModel.nonLinearAdsViewModel.addOnChangeListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onAttachListener?.onDetached()
        viewModel.metadataViewModel.removeOnChangeListener(this)
        viewModel.mediaViewModel.removeOnChangeListener(this)
        viewModel.playlistViewModel.removeOnChangeListener(this)
        viewModel.togglesViewModel.removeOnChangeListener(this)
        viewModel.externalPluginsViewModel.removeOnChangeListener(this)
        viewModel.adsStateViewModel.removeOnChangeListener(this)
        viewModel.nonLinearAdsViewModel.removeOnChangeListener(this)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // A true result from the listener consumes the event; false or a null listener falls
        // through to RelativeLayout's own dispatch.
        return keyEventListener?.dispatchKeyEvent(event) == true || super.dispatchKeyEvent(event)
    }

    abstract fun init()

    interface OnAttachListener {
        fun onAttached()

        fun onDetached()
    }

    interface KeyEventListener {
        fun dispatchKeyEvent(event: KeyEvent): Boolean
    }

    /**
     * Read from the constructor, so an override must not depend on subclass state.
     */
    open fun shouldForceLtrLayoutDirection(): Boolean {
        return false
    }
}
