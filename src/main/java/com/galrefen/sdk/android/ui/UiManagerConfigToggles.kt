/*
 * Exposes a set of boolean UI switches as read-write properties that pass straight through to the
 * TogglesViewModel held by the DorisViewModel passed in, so no value is stored here. Each getter
 * returns the view model's current field. Each setter writes the new value and then calls
 * notifyChanged, but only when the value differs, so assigning the value already held triggers no
 * notification. Only isNowPlayingVisible calls notifyChanged with true; every other setter uses
 * the no-argument form. A few property names differ from the view model fields behind them, so
 * check the getter before assuming the mapping.
 */
package com.galrefen.sdk.android.ui

import com.alletec.doris.ui.view.viewmodels.DorisViewModel
import com.alletec.doris.ui.view.viewmodels.mutable.TogglesViewModel

/**
 * Keeps no fields of its own besides the view model reference, so two instances built on the same
 * DorisViewModel read and write the same toggles.
 */
class UiManagerConfigToggles(
    viewModel: DorisViewModel,
) {
    /**
     * Read once at construction, so every property below works on this one TogglesViewModel
     * instance from then on.
     */
    private val togglesViewModel: TogglesViewModel = viewModel.togglesViewModel

    var isFavouriteButtonVisible: Boolean
        get() = togglesViewModel.isFavouriteButtonVisible
        set(value) {
            // Guard against no-op writes: setting true when the field is already true skips both
            // the write and notifyChanged; every setter below repeats this check.
            if (value != togglesViewModel.isFavouriteButtonVisible) {
                togglesViewModel.isFavouriteButtonVisible = value
                // Called after the assignment so anything reacting to the notification reads the
                // new value.
                togglesViewModel.notifyChanged()
            }
        }

    var isWatchlistButtonVisible: Boolean
        get() = togglesViewModel.isWatchlistButtonVisible
        set(value) {
            if (value != togglesViewModel.isWatchlistButtonVisible) {
                togglesViewModel.isWatchlistButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isFavourite: Boolean
        get() = togglesViewModel.isFavourite
        set(value) {
            if (value != togglesViewModel.isFavourite) {
                togglesViewModel.isFavourite = value
                togglesViewModel.notifyChanged()
            }
        }

    var isDefaultSettingsViewEnabled: Boolean
        get() = togglesViewModel.isDefaultSettingsViewEnabled
        set(value) {
            if (value != togglesViewModel.isDefaultSettingsViewEnabled) {
                togglesViewModel.isDefaultSettingsViewEnabled = value
                togglesViewModel.notifyChanged()
            }
        }

    /**
     * Backed by the view model's isPlaylistUiEnabled field, not a field with the same name.
     */
    var isDefaultPlaylistUiEnabled: Boolean
        get() = togglesViewModel.isPlaylistUiEnabled
        set(value) {
            if (value != togglesViewModel.isPlaylistUiEnabled) {
                togglesViewModel.isPlaylistUiEnabled = value
                togglesViewModel.notifyChanged()
            }
        }

    var isNowPlayingVisible: Boolean
        get() = togglesViewModel.isNowPlayingVisible
        set(value) {
            if (value != togglesViewModel.isNowPlayingVisible) {
                togglesViewModel.isNowPlayingVisible = value
                // The only setter that passes true to notifyChanged; keep the argument if this
                // block is copied or refactored.
                togglesViewModel.notifyChanged(true)
            }
        }

    var isSettingsButtonVisible: Boolean
        get() = togglesViewModel.isSettingsButtonVisible
        set(value) {
            if (value != togglesViewModel.isSettingsButtonVisible) {
                togglesViewModel.isSettingsButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isStatsButtonVisible: Boolean
        get() = togglesViewModel.isStatsButtonVisible
        set(value) {
            if (value != togglesViewModel.isStatsButtonVisible) {
                togglesViewModel.isStatsButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    /**
     * Backed by hideLiveAdCountDown, so the public name and the view model field differ.
     */
    var hideCountdownForLive: Boolean
        get() = togglesViewModel.hideLiveAdCountDown
        set(value) {
            // Compares through this property's own getter, which reads hideLiveAdCountDown, so the
            // check behaves the same as in the other setters.
            if (value != hideCountdownForLive) {
                togglesViewModel.hideLiveAdCountDown = value
                togglesViewModel.notifyChanged()
            }
        }

    var isEpgButtonVisible: Boolean
        get() = togglesViewModel.isEpgButtonVisible
        set(value) {
            if (value != togglesViewModel.isEpgButtonVisible) {
                togglesViewModel.isEpgButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isAutoPlayNextEnabled: Boolean
        get() = togglesViewModel.isAutoPlayNextEnabled
        set(value) {
            if (value != togglesViewModel.isAutoPlayNextEnabled) {
                togglesViewModel.isAutoPlayNextEnabled = value
                togglesViewModel.notifyChanged()
            }
        }

    var isShareButtonVisible: Boolean
        get() = togglesViewModel.isShareButtonVisible
        set(value) {
            if (value != togglesViewModel.isShareButtonVisible) {
                togglesViewModel.isShareButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isInfoButtonVisible: Boolean
        get() = togglesViewModel.isInfoButtonVisible
        set(value) {
            if (value != togglesViewModel.isInfoButtonVisible) {
                togglesViewModel.isInfoButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isPlaybackQualityChangeAllowed: Boolean
        get() = togglesViewModel.isPlaybackQualityChangeAllowed
        set(value) {
            if (value != togglesViewModel.isPlaybackQualityChangeAllowed) {
                togglesViewModel.isPlaybackQualityChangeAllowed = value
                togglesViewModel.notifyChanged()
            }
        }

    var isCloseButtonVisible: Boolean
        get() = togglesViewModel.isCloseButtonVisible
        set(value) {
            if (value != togglesViewModel.isCloseButtonVisible) {
                togglesViewModel.isCloseButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    /**
     * Backed by isCloseButtonIconChevron; it changes the close button icon flag, separate from
     * isCloseButtonVisible above.
     */
    var isCloseButtonChevron: Boolean
        get() = togglesViewModel.isCloseButtonIconChevron
        set(value) {
            if (value != togglesViewModel.isCloseButtonIconChevron) {
                togglesViewModel.isCloseButtonIconChevron = value
                togglesViewModel.notifyChanged()
            }
        }

    var isFullScreenButtonVisible: Boolean
        get() = togglesViewModel.isFullScreenButtonVisible
        set(value) {
            if (value != togglesViewModel.isFullScreenButtonVisible) {
                togglesViewModel.isFullScreenButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isAnnotationsButtonVisible: Boolean
        get() = togglesViewModel.isAnnotationsButtonVisible
        set(value) {
            if (value != togglesViewModel.isAnnotationsButtonVisible) {
                togglesViewModel.isAnnotationsButtonVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isTapToSwitchTimeLabelFormatEnabled: Boolean
        get() = togglesViewModel.isTapToSwitchTimeLabelFormatEnabled
        set(value) {
            if (value != togglesViewModel.isTapToSwitchTimeLabelFormatEnabled) {
                togglesViewModel.isTapToSwitchTimeLabelFormatEnabled = value
                togglesViewModel.notifyChanged()
            }
        }

    var isTitleOnFullscreenVisible: Boolean
        get() = togglesViewModel.isTitleOnFullscreenVisible
        set(value) {
            if (value != togglesViewModel.isTitleOnFullscreenVisible) {
                togglesViewModel.isTitleOnFullscreenVisible = value
                togglesViewModel.notifyChanged()
            }
        }

    var isWatchFromStartMarkerEnabled: Boolean
        get() = togglesViewModel.isWatchFromStartMarkerEnabled
        set(value) {
            if (value != togglesViewModel.isWatchFromStartMarkerEnabled) {
                // Like the other setters, a write of the current value leaves observers
                // unnotified, so callers cannot use a repeated assignment to force a refresh.
                togglesViewModel.isWatchFromStartMarkerEnabled = value
                togglesViewModel.notifyChanged()
            }
        }
}
