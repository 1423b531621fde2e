package com.alletec.doris.trackselection;

import androidx.annotation.Nullable;

import com.alletec.doris.entity.SmartSubtitleMapping;
import com.alletec.doris.entity.Track;

import java.util.Collections;
import java.util.List;

/** Picks the tracks to start with and follows the viewer's choices. */
public interface DorisTrackPreferences {

    @Nullable
    Track getInitialAudioTrack(List<Track> assetTracks);

    @Nullable
    Track getInitialTextTrack(@Nullable Track initialAudioTrack, List<Track> assetTracks);

    @Nullable
    Track getPreferredTextTrackForAudio(Track audioTrack, List<Track> assetTracks);

    /** Learns from a subtitle choice; the new per-audio preferences, or null when unchanged. */
    @Nullable
    default List<SmartSubtitleMapping> updatePreferredTextLanguages(Track textTrack, List<Track> assetTracks) {
        return null;
    }

    default List<SmartSubtitleMapping> getPreferredTextLanguages() {
        return Collections.emptyList();
    }
}
