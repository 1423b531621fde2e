package com.alletec.doris.ui.view.components.shared.timebar.base

import android.view.KeyEvent

/**
 * The TV and VR time bars, which seek by key presses (accumulated, then committed) and by fast
 * seek rather than by scrubbing. Every member has an empty default.
 */
interface ISeekableTimeBarComponent {
    interface Input : ITimeBarComponent.Input {
        /** True when the time bar took the key as a seek. */
        fun feedKeyEvent(event: KeyEvent): Boolean = false
    }

    interface Output {
        fun onSeekStarted(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {}
        fun onSeekUpdated(pressCount: Int, accumulatedOffsetMs: Long, position: Long, duration: Long) {}
        fun onSeekCommitted(position: Long, duration: Long) {}
        fun onSeekThresholdReached(accumulatedOffsetMs: Long) {}
        fun onFastSeekStarted(direction: Int, speed: Int) {}
        fun onFastSeekSpeedChanged(direction: Int, speed: Int) {}
        fun onFastSeekPosition(position: Long, speed: Int) {}
        fun onFastSeekEnded(position: Long) {}
        fun onGoToLive() {}
        fun onTimeBarTap() {}
    }
}
