package com.alletec.doris.ui.view.plugin.appearance

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.shared.base.IBaseComponentInput
import com.alletec.doris.ui.view.host.BasePlayerViewComponents
import com.alletec.doris.ui.view.plugin.viewstate.StateChangingEvent
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Base class for managing the view appearance.
 */
abstract class BaseViewAppearanceManager<T: BasePlayerViewComponents>(
    var components: T,
    protected val viewModel: DorisViewModel
) : ViewStateListener {
    /**
     * These getters read the view model on every access, so they always reflect its latest values.
     */
    protected val currentVideoType: VideoType get() = viewModel.mediaViewModel.videoType
    protected val isAdPlaying get() = viewModel.adsStateViewModel.isAdPlaying
    protected val isAudioOnly get() = viewModel.metadataViewModel.isAudioOnly
    protected val isPlaylistUiEnabled get() = viewModel.togglesViewModel.isPlaylistUiEnabled
    protected val isNowPlayingVisible get() = viewModel.togglesViewModel.isNowPlayingVisible
    /**
     * Both start as None, so previousState stays None until the second state change.
     */
    protected var currentState: ViewState = ViewState.None
    protected var previousState: ViewState = ViewState.None

    override fun onStateChangingEvent(event: StateChangingEvent) {
        super.onStateChangingEvent(event)
    }

    /**
     * Called when the display type has changed.
     */
    fun onDisplayTypeChanged() {
        // Re-running the current state recomputes visibility for the new display type. Afterwards
        // previousState equals currentState.
        onStateChanged(currentState)
    }

    override fun onStateChanged(state: ViewState) {
        // Capture the old state before overwriting it, or previousState would lose it.
        previousState = currentState
        currentState = state
        // The returned lists are changed in place below, so each call must return fresh lists
        // rather than shared or cached ones.
        val (toShow, toHide) = determineComponentsVisibility(state)
        // The forever lists are applied after the state-based split so they take precedence. They
        // must run before anything is shown or hidden.
        applyForeverUi(toShow, toHide)
        applyAppearance(toShow, toHide)
    }

    private fun applyForeverUi(toShow: MutableList<IBaseComponentInput>, toHide: MutableList<IBaseComponentInput>) {
        val foreverHiddenUi = getForeverHiddenUi(components)
        val foreverShownUi = getForeverShownUi(components)

        // Apply hiding of forever hidden components.
        toShow.removeAll(foreverHiddenUi)
        // Removing before adding keeps each forever-hidden component in toHide once, even if the
        // state already listed it there.
        toHide.removeAll(foreverHiddenUi)
        toHide.addAll(foreverHiddenUi)
        // Apply showing of forever shown components.
        toShow.removeAll(foreverShownUi)
        // Same pattern: a forever-shown component ends up once in toShow and never in toHide.
        toHide.removeAll(foreverShownUi)
        toShow.addAll(foreverShownUi)
    }

    private fun applyAppearance(toShow: List<IBaseComponentInput>, toHide: List<IBaseComponentInput>) {
        toShow.forEach { it.show() }
        toHide.forEach { it.hide() }
    }

    /**
     * Based on the current state, determine which components should be shown and which should be hidden.
     *
     * @param state The current state.
     * @return  The list of components to be shown and the list of components to be hidden.
     */
    protected abstract fun determineComponentsVisibility(
        state: ViewState
    ) : ComponentsVisibilityChange

    /**
     * Get all UI components which should be always hidden. These components have the highest priority over
     * the states, they will be always hidden no matter which state is active.
     *
     * @param components The components.
     * @return The list of UI components that always be hidden.
     */
    protected abstract fun getForeverHiddenUi(components: T) : List<IBaseComponentInput>

    /**
     * Get all UI components which should be always shown. These components have the second highest priority over
     * the states, they will be always shown no matter which state is active, except when over-ridden by
     * [getForeverHiddenUi].
     *
     * @param components The components.
     * @return The list of UI components that always be shown.
     */
    protected abstract fun getForeverShownUi(components: T) : List<IBaseComponentInput>

    /**
     * Get a fade component proxy for this component with a 150 ms animation length.
     *
     * @return The fade component proxy.
     */
    protected fun BaseComponent<*>.fade() = FadeComponentProxy(this, 150L)

    /**
     * Apply a delay when showing this component and hiding it.
     *
     * @param showDelayMs The show delay.
     * @param hideDelayMs The hide delay.
     * @return The delayed component proxy.
     */
    protected fun BaseComponent<*>.delay(showDelayMs: Long, hideDelayMs: Long = 0) =
        DelayComponentProxy(this, showDelayMs, hideDelayMs)

    /**
     * Visibility data.
     */
    protected data class ComponentsVisibilityChange(
        val toShow: MutableList<IBaseComponentInput>,
        val toHide: MutableList<IBaseComponentInput>,
    )
}
