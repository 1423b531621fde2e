package com.alletec.doris.ui.view.plugin.viewstate

import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * The mobile player's states: the base machine plus the playlist, the autoplay countdown and
 * external overlays (which take the landscape form when the screen is landscape).
 */
class MobileViewStateManager(viewModel: DorisViewModel) : BaseViewStateManager(viewModel) {

    override fun nextState(current: ViewState, event: StateChangingEvent): ViewState? {
        val inOverlay = current.isOneOf(MobileViewState.ExternalOverlay, MobileViewState.ExternalLandscapeOverlay)
        return when (event) {
            MobileStateChangingEvent.PlaylistDragged -> ViewState.Playlist
            MobileStateChangingEvent.PlaylistCollapsed ->
                if (current == ViewState.Playlist) ViewState.Controls else null
            MobileStateChangingEvent.CountdownShown -> MobileViewState.CountDown
            MobileStateChangingEvent.CountdownDismissed ->
                if (current == MobileViewState.CountDown) ViewState.Controls else null
            MobileStateChangingEvent.ExternalOverlayShown -> overlayState()
            MobileStateChangingEvent.ExternalOverlayDismissed -> if (inOverlay) ViewState.Controls else null
            MobileStateChangingEvent.Rotation -> if (inOverlay) overlayState() else null
            MobileStateChangingEvent.CastConnecting, MobileStateChangingEvent.CastConnected,
            MobileStateChangingEvent.CastPlaying ->
                if (current.isOneOf(ViewState.Error, ViewState.Restart)) null else ViewState.Controls
            // While an overlay, the playlist or the countdown is up, taps and timeouts leave it.
            StateChangingEvent.HideUi, StateChangingEvent.UserInteractionEnd,
            StateChangingEvent.TapOnControl, StateChangingEvent.UserInteractionBegan ->
                if (inOverlay || current.isOneOf(ViewState.Playlist, MobileViewState.CountDown)) null
                else super.nextState(current, event)
            else -> super.nextState(current, event)
        }
    }

    private fun overlayState(): ViewState =
        if (viewModel.screenStateViewModel.isLandscape) MobileViewState.ExternalLandscapeOverlay
        else MobileViewState.ExternalOverlay
}
