/*
 * Implements the playback service on top of a Retrofit HttpService whose calls take a URL built
 * here from ApiConfig's base URL. A single shared instance is created lazily. Its OkHttp client
 * adds auth-token and API-key interceptors, and Retrofit's RxJava 3 adapter runs requests on the
 * io scheduler. VOD and live detail requests validate their inputs and wrap the headers in a
 * PlaybackRequest. Version 5 then makes one manifest call whose response PlaybackServicePolicy
 * converts; other versions fetch the item data and then its stream info in a second request.
 */
package com.alletec.doris.sdk.playback;

import com.alletec.doris.sdk.beacon.BeaconPayload;
import com.alletec.doris.sdk.playback.internal.HttpResponse;
import com.alletec.doris.sdk.playback.internal.HttpService;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlaybackServiceImpl implements PlaybackService {

	private static final boolean ENABLE_LOGGING = false;


	private static PlaybackService INSTANCE;

	/**
	 * Only the first call's config and authManager are used; later calls return that same instance
	 * and ignore their arguments.
	 */
	public static PlaybackService getInstance(ApiConfig config, AuthManager authManager) {
		if (INSTANCE == null) {
			INSTANCE = new PlaybackServiceImpl(config, authManager);
		}
		return INSTANCE;
	}

	private final Gson gson = new Gson();
	private final ApiConfig apiConfig;
	private final HttpService httpService;

	private PlaybackServiceImpl(ApiConfig apiConfig, AuthManager authManager) {
		final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Connect, read and write timeouts all use DEFAULT_HTTP_TIMEOUT_MS, i.e. 10 seconds each,
		// and both interceptors apply to every request made through this client.
		final OkHttpClient.Builder client = new OkHttpClient()
				.newBuilder()
				.connectTimeout(PlaybackServicePolicy.DEFAULT_HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.readTimeout(PlaybackServicePolicy.DEFAULT_HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.writeTimeout(PlaybackServicePolicy.DEFAULT_HTTP_TIMEOUT_MS, TimeUnit.MILLISECONDS)
				.addInterceptor(new HttpService.AuthTokenInterceptor(authManager))
				.addInterceptor(new HttpService.ApiKeyInterceptor(apiConfig.getApiKey()));
		this.apiConfig = apiConfig;
		// createWithScheduler(Schedulers.io()) makes every returned Observable subscribe on the io
		// scheduler, so callers need not add subscribeOn themselves.
		final Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://www.example.com/")	// Use dynamic url in methods
				.client(client.build())
				.addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		this.httpService = retrofit.create(HttpService.class);
	}

	@Override
	public Observable<HttpResponse.Init> init() {
		final String url = apiConfig.getBaseUrl() + "/api/v1/init";
		// The returned Observable is lazy, so nothing is sent until it is subscribed.
		return httpService.fetchInit(url, apiConfig.getRealm(), apiConfig.getContentLanguageCode());
	}

	@Override
	public Observable<HttpResponse.Otp> fetchOtp(String refreshToken) {
		final String url = apiConfig.getBaseUrl() + "/api/v1/token/alt/otp";
		// The JSON body is a single-field object, e.g. {"refreshToken":"abc"}.
		final Map<String, String> payload = new HashMap<>(2);
		payload.put("refreshToken", refreshToken);
		RequestBody body = RequestBody.create(gson.toJson(payload), HttpService.MEDIA_TYPE_JSON);
		return httpService.fetchOtp(url, apiConfig.getRealm(), body);
	}

	@Override
	public Observable<PlaybackResponse.VodDetail> fetchVodDetail(int vodId, Map<String, String> headers, int apiVersion) {
		// Invalid ids and versions below 4 fail through the returned Observable with an
		// IOException rather than by throwing, so callers see them in onError.
		if (vodId < 1) {
			return Observable.error(new IOException("Unexpected request with abnormal vod id [" + vodId + "]"));
		}
		if (apiVersion < 4) {
			return Observable.error(new IOException("Unexpected api version [" + apiVersion + "]"));
		}
		final String realm = apiConfig.getRealm();
		final String url = PlaybackServicePolicy.getVideoDetailUrl(apiConfig.getBaseUrl(), apiVersion, false, vodId);
		// For version 5 this moves CM- headers into the JSON body; for version 4 the headers pass
		// through unchanged and the body is null.
		final PlaybackRequest pRequest = new PlaybackRequest(apiVersion, headers);
		// Version 5 needs one request, because the manifest response already holds the streams,
		// which fromVodDataV5 sorts into HLS and DASH playback data.
		if (apiVersion == 5) {
			return httpService.fetchVodV5(url, realm, pRequest.getHeaders(), pRequest.getBody())
					.map(PlaybackServicePolicy::fromVodDataV5);
		} else {
			// Any other version (4, or above 5) takes two requests: the item data first, then the
			// stream info from its playerUrlCallback.
			return httpService.fetchVodData(url, realm, pRequest.getHeaders()).flatMap(vodData -> {
				// A premiere with no online playback is emitted without stream info, so no stream
				// request is made for it.
				if (!HttpResponse.VodData.isOnlinePlaybackAvailable(vodData) && HttpResponse.VodData.isPremiere(vodData)) {
					return Observable.just(new PlaybackResponse.VodDetail(apiVersion, vodData));
				}
				// This check runs after the premiere check, so a premiere is returned even when
				// its data would count as empty here.
				if (HttpResponse.VodData.isEmpty(apiVersion, vodData)) {
					return Observable.error(new IOException("Unexpected request with empty vod data"));
				}
				// flatMap makes the stream request only after the data arrives, and emits one
				// VodDetail combining both responses.
				return httpService.fetchVodStream(vodData.playerUrlCallback).map(streamInfo -> new PlaybackResponse.VodDetail(apiVersion, vodData, streamInfo));
			});
		}
	}

	@Override
	public Observable<PlaybackResponse.LiveDetail> fetchLiveDetail(int liveId, Map<String, String> headers, int apiVersion) {
		if (liveId < 1) {
			return Observable.error(new IOException("Unexpected request with abnormal live id [" + liveId + "]"));
		}
		if (apiVersion < 4) {
			return Observable.error(new IOException("Unexpected api version [" + apiVersion + "]"));
		}
		final String realm = apiConfig.getRealm();
		// isLive=true selects the event path, e.g. id 7 on version 4 gives
		// B/api/v4/event/7?displayGeoblockedLive=false&includePlaybackDetails=URL for base URL B.
		final String url = PlaybackServicePolicy.getVideoDetailUrl(apiConfig.getBaseUrl(), apiVersion, true, liveId);
		final PlaybackRequest pRequest = new PlaybackRequest(apiVersion, headers);
		if (apiVersion == 5) {
			return httpService.fetchLiveV5(url, realm, pRequest.getHeaders(), pRequest.getBody())
					.map(PlaybackServicePolicy::fromLiveDataV5);
		} else {
			return httpService.fetchLiveData(url, realm, pRequest.getHeaders()).flatMap(liveData -> {
				if (HttpResponse.LiveData.isEmpty(apiVersion, liveData)) {
					return Observable.error(new IOException("Unexpected request with empty live data"));
				}
				// The callback URL gets dvr=true appended unless it already carries a dvr
				// parameter; see getLivePlayerUrlCallback.
				final String liveCallbackUrl = PlaybackServicePolicy.getLivePlayerUrlCallback(liveData);
				return httpService.fetchLiveStream(liveCallbackUrl).map(streamInfo -> new PlaybackResponse.LiveDetail(apiVersion, liveData, streamInfo));
			});
		}
	}

	@Override
	public Observable<HttpResponse.Beacon> heartbeat(BeaconPayload payload) {
		// The heartbeat body is a JSON array, so the single payload is wrapped in a one-element
		// list.
		final List<BeaconPayload> payloads = new ArrayList<>();
		payloads.add(payload);
		RequestBody body = RequestBody.create(gson.toJson(payloads), HttpService.MEDIA_TYPE_JSON);
		return httpService.heartbeat(apiConfig.getBaseUrl() + "/v1/heartbeat", apiConfig.getRealm(), "dice", body);
	}

	@Override
	public Observable<HttpResponse.AdjacencyPlaylist> fetchPlaylistAdjacentTo(String vodId,
	                                                                          String pinchType,
	                                                                          String playlistId,
	                                                                          String userId,
	                                                                          int size) {
		// An unrecognised or null pinchType makes the URL equal to the bare base URL.
		final String url = PlaybackServicePolicy.getAdjacentUrl(apiConfig.getBaseUrl(), vodId, pinchType, playlistId, userId, size);
		return httpService.fetchPlaylistAdjacentTo(url, apiConfig.getRealm());
	}

	/**
	 * Nothing is released; the shared instance and its HTTP client stay in use.
	 */
	@Override
	public void release() {
	}
}
