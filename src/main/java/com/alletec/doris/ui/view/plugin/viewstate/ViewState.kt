/*
 * Sealed hierarchies of the player UI's states and of the events that move between them, all
 * singleton objects, so == compares identity. The mobile subclasses add states and events only the
 * mobile manager handles. Any other event falls through to the base transitions. A listener hears
 * each event before the next state is worked out, and the new state only when it differs.
 */
package com.alletec.doris.ui.view.plugin.viewstate

/** What the player UI is showing, as one state at a time. */
sealed class ViewState {
    object None : ViewState()
    object Preparing : ViewState()
    object Controls : ViewState()
    object UiHidden : ViewState()
    object Seeking : ViewState()
    object FastSeeking : ViewState()
    object Playlist : ViewState()
    object Restart : ViewState()
    object Error : ViewState()

    /**
     * Uses identity equality. With no arguments it returns false, e.g. Controls.isOneOf(UiHidden,
     * None) is false.
     */
    fun isOneOf(vararg states: ViewState): Boolean = states.any { it == this }

    /**
     * Prints the object's simple name, e.g. "Controls" rather than a class name with a hash.
     */
    override fun toString(): String = javaClass.simpleName
}

/** States only the mobile player has. */
sealed class MobileViewState : ViewState() {
    object CountDown : MobileViewState()
    object ExternalOverlay : MobileViewState()
    object ExternalLandscapeOverlay : MobileViewState()
}

/** What happened, as told to the state manager, which derives the next [ViewState]. */
sealed class StateChangingEvent {
    object Prepare : StateChangingEvent()
    object HideUi : StateChangingEvent()
    object TapOnControl : StateChangingEvent()
    object UserInteractionBegan : StateChangingEvent()
    object UserInteractionEnd : StateChangingEvent()
    object SeekingStarted : StateChangingEvent()
    object SeekingEnded : StateChangingEvent()
    object FastSeekingStarted : StateChangingEvent()
    object FastSeekingEnded : StateChangingEvent()
    object DialogShown : StateChangingEvent()
    object DialogDismissed : StateChangingEvent()
    object AdStarted : StateChangingEvent()
    object AdEnded : StateChangingEvent()
    object AdSkipped : StateChangingEvent()
    object Restart : StateChangingEvent()
    object Error : StateChangingEvent()

    override fun toString(): String = javaClass.simpleName
}

/** Events only the mobile player sends. */
sealed class MobileStateChangingEvent : StateChangingEvent() {
    object CastConnecting : MobileStateChangingEvent()
    object CastConnected : MobileStateChangingEvent()
    object CastPlaying : MobileStateChangingEvent()
    object CountdownShown : MobileStateChangingEvent()
    object CountdownDismissed : MobileStateChangingEvent()
    object ExternalOverlayShown : MobileStateChangingEvent()
    object ExternalOverlayDismissed : MobileStateChangingEvent()
    object PlaylistDragged : MobileStateChangingEvent()
    object PlaylistCollapsed : MobileStateChangingEvent()
    object Rotation : MobileStateChangingEvent()
}

/**
 * onStateChanged gets only changed or forced states. onStateChangingEvent gets every event, even
 * one that changes nothing, and defaults to doing nothing.
 */
interface ViewStateListener {
    fun onStateChanged(state: ViewState)

    fun onStateChangingEvent(event: StateChangingEvent) {}
}
