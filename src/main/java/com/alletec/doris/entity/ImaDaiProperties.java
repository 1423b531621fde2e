package com.alletec.doris.entity;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * IMA dynamic ad insertion of a source: the stream IMA is asked for, a live stream by its asset
 * key, else an on-demand one by content source and video id.
 */
public class ImaDaiProperties {
    @Nullable public final String assetKey;
    @Nullable public final String contentSourceId;
    @Nullable public final String videoId;
    @Nullable public final String apiKey;
    @Nullable public final Map<String, String> adTagParameters;

    public ImaDaiProperties(@Nullable String assetKey, @Nullable String contentSourceId, @Nullable String videoId,
                            @Nullable String apiKey, @Nullable Map<String, String> adTagParameters) {
        this.assetKey = assetKey;
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
        this.apiKey = apiKey;
        this.adTagParameters = adTagParameters;
    }
}
