package com.telrorix.shield.downloads;

import java.util.Map;

/** What the playback callback gives for a download: the DASH URL, its licence server and token, subtitles. */
public class MediaInfo {
    public final String videoId;
    public final String url;
    public final String licensingServerUrl;
    public final String licenseToken;
    /** language -> subtitle URL */
    public final Map<String, String> subtitles;
    private String downloadId;

    public MediaInfo(String videoId, String url, String licensingServerUrl, String licenseToken,
                     Map<String, String> subtitles) {
        this.videoId = videoId;
        this.url = url;
        this.licensingServerUrl = licensingServerUrl;
        this.licenseToken = licenseToken;
        this.subtitles = subtitles;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }
}
