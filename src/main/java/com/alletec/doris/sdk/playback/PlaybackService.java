/*
 * Declares the platform's playback calls as RxJava Observables: start-up data, a one-time pin,
 * video and event details, heartbeats and the items adjacent to a video.
 */
package com.alletec.doris.sdk.playback;

import com.alletec.doris.sdk.beacon.BeaconPayload;
import com.alletec.doris.sdk.playback.internal.HttpResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

/** The platform's playback API. */
public interface PlaybackService {

    Observable<HttpResponse.Init> init();

    /**
     * Takes the refresh token, not the auth token, to get a pin for logging in another device.
     */
    Observable<HttpResponse.Otp> fetchOtp(String refreshToken);

    /**
     * The headers and API version travel with each call rather than being held by the service.
     */
    Observable<PlaybackResponse.VodDetail> fetchVodDetail(int vodId, Map<String, String> headers, int apiVersion);

    Observable<PlaybackResponse.LiveDetail> fetchLiveDetail(int liveId, Map<String, String> headers, int apiVersion);

    Observable<HttpResponse.Beacon> heartbeat(BeaconPayload payload);

    Observable<HttpResponse.AdjacencyPlaylist> fetchPlaylistAdjacentTo(String vodId, String pinchType,
                                                                      String playlistId, String userId, int size);

    void release();
}
