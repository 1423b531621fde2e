package com.telrorix.vespergrid

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The grid's look. Sizes are in dp. The states are read by rows as they attach, so a change
 * reaches rows already on screen.
 */
class EpgViewConfig(var backgroundColor: Int, primaryColor: Int, liveNowColor: Int) {
    val itemHeightState = MutableStateFlow(64)
    val channelWidthState = MutableStateFlow(96)
    val channelLeftPaddingState = MutableStateFlow(8)
    val categoryHeightState = MutableStateFlow(32)
    val translationState = MutableStateFlow(Translation())
    val showPlayIconState = MutableStateFlow(ShowPlayIcon.LIVE)
    val programPlaybackEnabledState = MutableStateFlow(true)
    val primaryColorState = MutableStateFlow(primaryColor)
    val liveNowColorState = MutableStateFlow(liveNowColor)
    val is24HourFormatState = MutableStateFlow(true)

    data class Translation(val contentLocked: String = "Locked")

    /** Which programs show the play icon. Empty programs never do. */
    enum class ShowPlayIcon {
        ALWAYS, LIVE, NEVER;

        fun showPlayIcon(isNow: Boolean, isEmpty: Boolean): Boolean = !isEmpty && when (this) {
            ALWAYS -> true
            LIVE -> isNow
            NEVER -> false
        }
    }
}
