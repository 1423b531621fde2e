/*
 * Builds a multi-line text report from a PlaybackStats snapshot and shows it in the single
 * TextView that init inflates, so updateStats must run only after init has set statsTextView. Each
 * call rebuilds the whole string, so nothing carries over between updates. Video and audio format
 * details are added only when that format is present, and the two private helpers scale raw counts
 * into readable units.
 */
package com.alletec.doris.ui.view.components.mobile.nerdstats;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.Format;

import com.alletec.doris.analytics.playback.PlaybackStats;
import com.alletec.doris.ui.R;
import com.alletec.doris.ui.view.components.shared.base.BaseView;
import com.alletec.doris.ui.view.viewmodels.DorisViewModel;

import java.text.DateFormat;
import java.util.Date;

/**
 * Mobile view that shows playback statistics.
 */
public class MobileNerdStatsView extends BaseView {

    public TextView statsTextView;

    public MobileNerdStatsView(ViewGroup parent, DorisViewModel viewModel) {
        super(parent, viewModel);
    }

    @Override
    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_nerdstats, this);
        statsTextView = findViewById(R.id.text_view_stats);
    }

    public void updateStats(PlaybackStats stats) {
        StringBuilder infoText = new StringBuilder();

        // Load time and last event time are epoch milliseconds shown in the default locale's
        // date-time format. Playback time is integer-divided to whole seconds, so 1999 ms shows as
        // 1 s. "ps" is appended to the speed unit, giving for example "2.50 Mbps".
        infoText.append("Uri: ").append(stats.getUri()).append("\n")
                .append("Load time: ").append(DateFormat.getDateTimeInstance().format(new Date(stats.getLoadedTimeMs()))).append("\n")
                .append("Download speed: ").append(formatBits(stats.getBitrateEstimate())).append("ps").append(" | ")
                .append("Data downloaded: ").append(formatBytes(stats.getTotalBytes())).append(" | ")
                .append("Playback time: ").append(stats.getPlaybackTime()/1000).append(" s").append("\n");
        Format videoFormat = stats.getVideoFormat();
        // The dropped-frame count is shown even when there is no video format.
        infoText.append("Video dropped: ").append(stats.getVideoDroppedFrames());
        if (videoFormat != null) {
            infoText.append(" | Type: ").append(videoFormat.sampleMimeType)
                    .append(" | Id: ").append(videoFormat.id)
                    .append(" | Bitrate: ").append(videoFormat.bitrate/1024).append(" kbps");
        }
        Format audioFormat = stats.getAudioFormat();
        infoText.append("\nAudio dropped: ").append(stats.getAudioDroppedFrames());
        if (audioFormat != null) {
            infoText.append(" | Type: ").append(audioFormat.sampleMimeType)
                    .append(" | Id: ").append(audioFormat.id)
                    .append(" | Sample rate: ").append(audioFormat.sampleRate).append(" Hz")
                    .append(" | Channel: ").append(audioFormat.channelCount);
        }
        // Buffered duration is likewise cut to whole seconds by integer division.
        infoText.append("\nTotal buffered duration: ").append(stats.getTotalBufferedDurationMs()/1000).append(" s")
                .append("\nPlayer size: ").append(String.format("[%d, %d]", stats.getSurfaceWidth(), stats.getSurfaceHeight()))
                .append(" | Video size: ").append(String.format("[%d, %d]", stats.getVideoWidth(), stats.getVideoHeight()))
                .append("\nLast event time: ").append(DateFormat.getDateTimeInstance().format(new Date(stats.getLastEventTimeMs())))
                .append("\nStream session ID: ").append(stats.getStreamSessionId())
                .append("\n");

        statsTextView.setText(infoText.toString());
    }

    /**
     * Scales by powers of 1000 and picks the largest unit the value strictly exceeds, so 2500000
     * gives "2.50 Mb" while exactly 1000 stays "1000 b". The decimal separator follows the default
     * locale.
     */
    private String formatBits(long bits) {
        if (bits > 1000000000) {
            return String.format("%.2f Gb", bits/1000F/1000F/1000F);
        } else if (bits > 1000000) {
            return String.format("%.2f Mb", bits/1000F/1000F);
        } else if (bits > 1000) {
            return String.format("%.2f Kb", bits/1000F);
        }
        return String.format("%d b", bits);
    }

    /**
     * Uses the same thresholds as formatBits but with byte units, so 1500 gives "1.50 KB" and 999
     * gives "999 B".
     */
    private String formatBytes(long bytes) {
        if (bytes > 1000000000) {
            return String.format("%.2f GB", bytes/1000F/1000F/1000F);
        } else if (bytes > 1000000) {
            return String.format("%.2f MB", bytes/1000F/1000F);
        } else if (bytes > 1000) {
            return String.format("%.2f KB", bytes/1000F);
        }
        return String.format("%d B", bytes);
    }


}
