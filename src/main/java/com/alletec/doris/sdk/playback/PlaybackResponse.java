/*
 * Pairs a video's or an event's detail data with its streams and the API version given at
 * construction, as the detail calls of PlaybackService return them. VodDetail can be built without
 * streams, which leaves stream null; LiveDetail's one constructor always takes a stream argument,
 * and that argument may itself be null.
 */
package com.alletec.doris.sdk.playback;

import androidx.annotation.Nullable;

import com.alletec.doris.sdk.playback.internal.HttpResponse;

/** What the detail calls give: the item's data and, when it can be played, its streams. */
public final class PlaybackResponse {

    /**
     * Only a holder of the two nested types; nothing here creates an instance.
     */
    private PlaybackResponse() {
    }

    public static final class VodDetail {
        public final int version;
        public final HttpResponse.VodData info;
        /**
         * Null when built through the two-argument constructor or when given null; callers must
         * check it before reading any streams.
         */
        @Nullable public final HttpResponse.VodStreamInfo stream;

        public VodDetail(int apiVersion, HttpResponse.VodData vodData) {
            this(apiVersion, vodData, null);
        }

        public VodDetail(int apiVersion, HttpResponse.VodData vodData,
                         @Nullable HttpResponse.VodStreamInfo streamInfo) {
            this.version = apiVersion;
            this.info = vodData;
            this.stream = streamInfo;
        }
    }

    public static final class LiveDetail {
        public final int version;
        public final HttpResponse.LiveData info;
        @Nullable public final HttpResponse.LiveStreamInfo stream;

        public LiveDetail(int apiVersion, HttpResponse.LiveData liveData,
                          @Nullable HttpResponse.LiveStreamInfo streamInfo) {
            this.version = apiVersion;
            this.info = liveData;
            this.stream = streamInfo;
        }
    }
}
