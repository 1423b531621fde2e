package com.alletec.doris.ui.view.plugin.viewstate

import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Holds the current [ViewState]. Each event is first told to every listener, then turned into the
 * next state; listeners hear of a state only when it changes (or when forced).
 */
abstract class BaseViewStateManager(protected val viewModel: DorisViewModel) {

    private val listeners = mutableListOf<ViewStateListener>()

    var state: ViewState = ViewState.None
        private set

    fun addStateListener(listener: ViewStateListener) {
        listeners.add(listener)
    }

    fun removeStateListener(listener: ViewStateListener) {
        listeners.remove(listener)
    }

    fun mutate(event: StateChangingEvent) {
        listeners.toList().forEach { it.onStateChangingEvent(event) }
        val next = nextState(state, event) ?: return
        if (next != state) {
            state = next
            notifyStateChange()
        }
    }

    /** Tells every listener the current state again, e.g. after toggles or the display changed. */
    fun forceNotifyStateChange() {
        notifyStateChange()
    }

    private fun notifyStateChange() {
        val current = state
        listeners.toList().forEach { it.onStateChanged(current) }
    }

    /** The state after [event] in [current], or null to keep the current one. */
    protected open fun nextState(current: ViewState, event: StateChangingEvent): ViewState? {
        // Error and Restart hold until the player prepares again (or restarts / errors).
        val sticky = current.isOneOf(ViewState.Error, ViewState.Restart)
        return when (event) {
            StateChangingEvent.Prepare -> ViewState.Preparing
            StateChangingEvent.Error -> ViewState.Error
            StateChangingEvent.Restart -> ViewState.Restart
            StateChangingEvent.HideUi, StateChangingEvent.UserInteractionEnd ->
                if (sticky || viewModel.adsStateViewModel.isAdPlaying && current == ViewState.UiHidden) null
                else ViewState.UiHidden
            StateChangingEvent.TapOnControl, StateChangingEvent.UserInteractionBegan,
            StateChangingEvent.DialogDismissed, StateChangingEvent.SeekingEnded,
            StateChangingEvent.FastSeekingEnded ->
                if (sticky) null else ViewState.Controls
            StateChangingEvent.SeekingStarted -> if (sticky) null else ViewState.Seeking
            StateChangingEvent.FastSeekingStarted -> if (sticky) null else ViewState.FastSeeking
            StateChangingEvent.DialogShown -> null
            StateChangingEvent.AdStarted, StateChangingEvent.AdEnded, StateChangingEvent.AdSkipped ->
                if (sticky) null else ViewState.UiHidden
            else -> null
        }
    }
}
