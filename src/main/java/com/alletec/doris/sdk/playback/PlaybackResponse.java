package com.alletec.doris.sdk.playback;

import androidx.annotation.Nullable;

import com.alletec.doris.sdk.playback.internal.HttpResponse;

/** What the detail calls give: the item's data and, when it can be played, its streams. */
public final class PlaybackResponse {

    private PlaybackResponse() {
    }

    public static final class VodDetail {
        public final int apiVersion;
        @Nullable public final HttpResponse.VodData vodData;
        @Nullable public final HttpResponse.VodStreamInfo streamInfo;

        public VodDetail(int apiVersion, @Nullable HttpResponse.VodData vodData) {
            this(apiVersion, vodData, null);
        }

        public VodDetail(int apiVersion, @Nullable HttpResponse.VodData vodData,
                         @Nullable HttpResponse.VodStreamInfo streamInfo) {
            this.apiVersion = apiVersion;
            this.vodData = vodData;
            this.streamInfo = streamInfo;
        }
    }

    public static final class LiveDetail {
        public final int apiVersion;
        @Nullable public final HttpResponse.LiveData liveData;
        @Nullable public final HttpResponse.LiveStreamInfo streamInfo;

        public LiveDetail(int apiVersion, @Nullable HttpResponse.LiveData liveData,
                          @Nullable HttpResponse.LiveStreamInfo streamInfo) {
            this.apiVersion = apiVersion;
            this.liveData = liveData;
            this.streamInfo = streamInfo;
        }
    }
}
