/*
 * Declares the two directions of traffic for playback controls: Input pushes player state into the
 * controls, such as play or pause, seek availability, loading, seek text and live edge, and Output
 * reports user actions back, such as play, pause and the start, progress and end of a seek. Every
 * method has an empty default, so implementers override only what they need.
 */
package com.alletec.doris.ui.view.components.shared.controls.base;

public interface IPlaybackControlsComponent {

    interface Input {
        default void showPlaying() {
        }

        default void showPaused() {
        }

        default void setRewindEnabled(boolean enabled) {
        }

        default void setForwardEnabled(boolean enabled) {
        }

        default void setLoading(boolean loading) {
        }

        default void showSeekText(long duration) {
        }

        default void hideSeekText() {
        }

        default void setIsOnLiveEdge(boolean onLiveEdge) {
        }
    }

    interface Output {
        default void onPause() {
        }

        default void onPlay() {
        }

        default void onSeekStarted() {
        }

        default void onSeekTimeChanged(long time, long duration) {
        }

        default void onSeekEnded(long time) {
        }
    }
}
