package com.alletec.doris.ui.view.plugin.tv

import android.view.View

import com.alletec.doris.entity.VideoType
import com.alletec.doris.ui.view.components.shared.base.BaseComponent
import com.alletec.doris.ui.view.components.tv.TvPlayerView
import com.alletec.doris.ui.view.components.tv.TvPlayerViewComponents
import com.alletec.doris.ui.view.plugin.viewstate.ViewState
import com.alletec.doris.ui.view.plugin.viewstate.ViewStateListener
import com.alletec.doris.ui.view.viewmodels.DorisViewModel

/**
 * Determines which component should be focused when a new component appears on the screen and
 * when to dispatch the focus to the [TvPlayerView].
 *
 * It keeps a [currentState] that changes according to the player's current state and can be used
 * to implement functionality according to the state of the player.
 *
 * It also needs a [DorisViewModel] to get the current video type.
 *
 * @param playerView The [TvPlayerView] that is being managed.
 * @param viewModel A [DorisViewModel] object used to retrieve data related to the UI changes.
 */
class ViewFocusEventManager internal constructor(
    private val playerView: TvPlayerView,
    private val viewModel: DorisViewModel,
) : ViewStateListener {

    /**
     * The [TvPlayerViewComponents] that this [ViewFocusEventManager] is linked to: the player view's current
     * set, which a display type change replaces.
     */
    private val components: TvPlayerViewComponents get() = playerView.components

    /**
     * A [ViewState] that stores the current state. It is used to determine which component should be focused.
     */
    private var currentState: ViewState = ViewState.None

    /**
     * Handles changes in the player's state and focuses the `SkipMarker` component if it is active and the
     * player state is `ViewState.UiHidden`. If the player state is `ViewState.Controls` and the player view
     * is focused, it focuses the `TopBar` component for live videos and the `TimeBar` component otherwise.
     * @param state A [ViewState] that stores the received state.
     */
    override fun onStateChanged(state: ViewState) {
        // The state is stored before acting so that onFocusChange and requestFocus see the newest
        // state.
        currentState = state

        when (state) {
            ViewState.UiHidden -> {
                // Focus is taken only while skipMarker reports itself active.
                if (components.skipMarker.isActive()) {
                    components.skipMarker.requestFocus()
                }
            }

            ViewState.Controls -> {
                // isFocused is true only when the player view itself holds focus, not a child, so
                // focus already inside a component is left where it is.
                if (playerView.isFocused) {
                    // Live content gets topBar; everything else gets timeBar.
                    if (viewModel.mediaViewModel.videoType == VideoType.LIVE) {
                        components.topBar.requestFocus()
                    } else {
                        components.timeBar.requestFocus()
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Requests focus into the `TimeBar` component when the player view gains focus while the
     * current state on the player is `ViewState.Controls`.
     * @param view A [View] object that stores the received view.
     * @param hasFocus A [Boolean] that indicates when the `View` obtains its focus.
     */
    fun onFocusChange(view: View, hasFocus: Boolean) {
        // Unlike onStateChanged, this ignores the video type and always picks timeBar, live
        // content included.
        if (currentState == ViewState.Controls && view == playerView && hasFocus) {
            components.timeBar.requestFocus()
        }
    }

    /**
     * Requests focus into the `SkipMarker` component if the current state on the player is
     * `ViewState.UiHidden`.
     * @param component A [BaseComponent] that obtains the focus.
     */
    fun requestFocus(component: BaseComponent<*>) {
        // Any other component, or any other state, is ignored. isActive is not checked here,
        // unlike in onStateChanged.
        if (currentState == ViewState.UiHidden && component == components.skipMarker) {
            components.skipMarker.requestFocus()
        }
    }
}
