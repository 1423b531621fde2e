/*
 * Defines the settings dialog contract. Implementers must provide show, dismiss and setOutput,
 * while reset and the track, live-edge and DVR hooks default to no-ops.
 */
package com.alletec.doris.ui.view.dialog.shared

import com.alletec.doris.datasaver.BandwidthPolicy
import com.alletec.doris.entity.Track

interface ISettingsDialog {
    /**
     * Every callback has an empty default, so listeners override only the events they need.
     */
    interface Output {
        fun onBandwidthPolicyChanged(mode: BandwidthPolicy.Mode) {}
        fun onPlaybackSpeedChanged(playbackSpeed: Float) {}
        fun onSubtitleTrackSelected(track: Track) {}
        fun onAudioTrackSelected(track: Track) {}
        fun onNerdStatsEnabled(enabled: Boolean) {}
        fun onShown() {}
        fun onDismissed() {}
    }
    
    fun show()
    fun dismiss()
    fun setOutput(output: Output?)
    fun reset() {}
    fun refreshTracks() {}
    fun setIsOnLiveEdge(isOnLiveEdge: Boolean) {}
    fun setIsOnDvrStart(isOnDvrStart: Boolean) {}
}
