/*
 * Keeps one shared AuthManager that logs a user or a guest in against the configured realm and
 * caches the returned credential. setup stores the config and user, drops the cached credential
 * when identity changes, rebuilds the Retrofit client when the API key changes, and starts a login
 * at once. getAuthToken and getRefreshToken answer from the cache when it is not empty and
 * otherwise authenticate, while refreshAuthToken either logs in or calls the refresh endpoint.
 * Requests run on the io scheduler, callbacks run on the Android main thread, and any failure
 * reaches the callback as null; until setup has run, the realm is null and every request path
 * fails.
 */
package com.alletec.doris.sdk.util;

import android.text.TextUtils;

import com.alletec.doris.sdk.playback.ApiConfig;
import com.alletec.doris.sdk.playback.AuthManager;
import com.alletec.doris.sdk.playback.PlaybackServicePolicy;
import com.alletec.doris.sdk.playback.internal.HttpResponse;
import com.alletec.doris.sdk.playback.internal.HttpService;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class DiceAuthManagerImpl implements AuthManager {

    private static final String TAG = "DiceAuthManagerImpl";

    private static DiceAuthManagerImpl INSTANCE = null;

    /**
     * Created on the first call and reused afterwards, so all callers share one cached credential.
     */
    public static DiceAuthManagerImpl getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DiceAuthManagerImpl();
        }

        return INSTANCE;
    }

    private DiceAuthManagerImpl() {
    }

    private String userId;
    private String userSecret;
    private ApiConfig apiConfig;
    private HttpService httpService;

    private HttpResponse.Credential credential;

    /**
     * The realm, env, user id and secret are compared before they are replaced. A change in any
     * of them drops the cached credential, forcing a new login.
     */
    public void setup(ApiConfig apiConfig, String userId, String userSecret) {
        // getRealm and getEnv still read the previous config here, which is why this comparison
        // must run before apiConfig is replaced below; on the first call they return null.
        if (!Objects.equals(apiConfig.getRealm(), getRealm())
                || !Objects.equals(apiConfig.getEnv(), getEnv())
                || !Objects.equals(userId, this.userId)
                || !Objects.equals(userSecret, this.userSecret)) {
            credential = null;
        }

        this.userId = userId;
        this.userSecret = userSecret;

        // The client is rebuilt only on the first setup or when the API key differs, since the key
        // lives in the client's ApiKeyInterceptor; a changed base URL alone keeps the client, as
        // each call passes its own URL.
        if (this.apiConfig == null
                || !Objects.equals(apiConfig.getApiKey(), this.apiConfig.getApiKey())) {
            httpService = createHttpService(apiConfig.getApiKey());
        }

        this.apiConfig = apiConfig;

        // Runs last because the login it may start reads the realm, base URL and user fields at
        // call time.
        getAuthAndRefreshToken();
    }

    /** Logs in ahead of the first call, so the credential is ready when it is needed. */
    private void getAuthAndRefreshToken() {
        // The empty callback discards the token; the useful effect is the credential that
        // getAuthToken stores on success, and nothing is requested when one is already cached.
        getAuthToken(authToken -> { });
    }

    private String getRealm() {
        return apiConfig != null ? apiConfig.getRealm() : null;
    }

    private ApiConfig.Env getEnv() {
        return apiConfig != null ? apiConfig.getEnv() : null;
    }

    /**
     * Empty without a config, but the request builders never use it in that case because their
     * realm check fails first.
     */
    private String getBaseUrl() {
        return apiConfig != null ? apiConfig.getBaseUrl() : "";
    }

    private HttpService createHttpService(String apiKey) {
        // Only the API key interceptor is attached, with 10-second connect, read and write
        // timeouts.
        final OkHttpClient httpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .addInterceptor(new HttpService.ApiKeyInterceptor(apiKey))
                .build();
        // Retrofit.Builder demands a base URL, but every call here passes a full URL built from
        // the config through @Url, and the call adapter subscribes each call on the io scheduler.
        return new Retrofit.Builder()
                .baseUrl("https://www.example.com/") // doesn't matter here
                .client(httpClient)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(HttpService.class);
    }

    @Override
    public void getAuthToken(AuthTokenCallback callback) {
        // A non-empty cached credential answers at once on the caller's thread; only otherwise
        // does a network login run, with the callback later on the main thread.
        if (!HttpResponse.Credential.isEmpty(credential)) {
            callback.onResult(credential.authorisationToken);
            return;
        }

        // A successful login replaces the cache so later calls reuse it; an error is logged and
        // turned into a null token instead of an exception.
        authenticate(userId, userSecret)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(credential -> {
                            this.credential = credential;
                            callback.onResult(credential.authorisationToken);
                        },
                        error -> {
                            LogInstrumentation.d(TAG, "Error while getting auth token", error);
                            callback.onResult(null);
                        });
    }

    @Override
    public void getRefreshToken(RefreshTokenCallback callback) {
        // Same flow as getAuthToken, but hands back the refresh token from the credential.
        if (!HttpResponse.Credential.isEmpty(credential)) {
            callback.onResult(credential.refreshToken);
            return;
        }

        authenticate(userId, userSecret)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(credential -> {
                            this.credential = credential;
                            callback.onResult(credential.refreshToken);
                        },
                        error -> {
                            LogInstrumentation.d(TAG, "Error while getting refresh token", error);
                            callback.onResult(null);
                        });
    }

    @Override
    public void refreshAuthToken(String expiredAuthToken, AuthTokenCallback callback) {
        final Observable<HttpResponse.Credential> loginRequest;

        // Login when no credential is stored.
        if (HttpResponse.Credential.isEmpty(credential)) {
            loginRequest = authenticate(userId, userSecret);
        } else {
            // With a stored credential the refresh endpoint is used; on failure the callback gets
            // null and the stored credential stays as it was.
            loginRequest = refreshToken(credential);
        }

        loginRequest.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(credential -> {
                            this.credential = credential;
                            callback.onResult(credential.authorisationToken);
                        },
                        error -> {
                            LogInstrumentation.d(TAG, "Error while refreshing auth token", error);
                            callback.onResult(null);
                        });
    }

    private Observable<HttpResponse.Credential> authenticate(String userId, String userSecret) {
        // Guest check-in happens only when both id and secret are empty; with just one present,
        // login rejects the request, so an id without a secret never falls back to a guest
        // session.
        if (TextUtils.isEmpty(userId) && TextUtils.isEmpty(userSecret)) {
            return guestLogin();
        }
        return login(userId, userSecret);
    }

    private Observable<HttpResponse.Credential> login(String userId, String userSecret) {
        final String realm = getRealm();
        // Each builder reports bad input through Observable.error rather than throwing, so the
        // subscriber's error handler turns it into a null result.
        if (TextUtils.isEmpty(realm)) {
            final IOException e = new IOException("Unexpected request with empty realm");
            return Observable.error(e);
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSecret)) {
            final IOException e = new IOException("Unexpected request with empty login id/secret");
            return Observable.error(e);
        }

        // /api/v2/login
        final String url = String.format(Locale.US, "%s/api/v2/login", getBaseUrl());

        // Serialized by Gson into a JSON object with "id" and "secret" fields.
        final Map<String, String> requestPayload = new HashMap<>(2);
        requestPayload.put("id", userId);
        requestPayload.put("secret", userSecret);

        final RequestBody jsonRequest = RequestBody.create(
                new Gson().toJson(requestPayload), HttpService.MEDIA_TYPE_JSON
        );
        return httpService.login(url, realm, jsonRequest);
    }

    private Observable<HttpResponse.Credential> guestLogin() {
        final String realm = getRealm();
        if (TextUtils.isEmpty(realm)) {
            final IOException e = new IOException("Unexpected request with empty realm");
            return Observable.error(e);
        }

        // /api/v2/login/guest/checkin
        final String url = String.format(Locale.US, "%s/api/v2/login/guest/checkin", getBaseUrl());

        // The guest check-in posts an empty JSON-typed body and still receives a Credential
        // through the login endpoint method.
        final RequestBody jsonRequest = RequestBody.create("", HttpService.MEDIA_TYPE_JSON);
        return httpService.login(url, realm, jsonRequest);
    }

    private Observable<HttpResponse.Credential> refreshToken(HttpResponse.Credential oldCredential) {
        final String realm = getRealm();
        if (TextUtils.isEmpty(realm)) {
            final IOException e = new IOException("Unexpected request with empty realm");
            return Observable.error(e);
        }
        if (HttpResponse.Credential.isEmpty(oldCredential)) {
            final IOException e = new IOException("Unexpected request with empty old credential");
            return Observable.error(e);
        }

        // /api/v2/token/refresh
        final String url = String.format(Locale.US, "%s/api/v2/token/refresh", getBaseUrl());

        // The authorization header comes from the old credential, while its refresh token travels
        // separately in the body.
        final String token = PlaybackServicePolicy.getAuthHeader(oldCredential);

        final Map<String, String> requestPayload = new HashMap<>(1);
        requestPayload.put("refreshToken", oldCredential.refreshToken);

        final RequestBody jsonRequest = RequestBody.create(
                new Gson().toJson(requestPayload), HttpService.MEDIA_TYPE_JSON
        );
        // The new credential is merged with the old one before the caller's subscriber stores it.
        return httpService.refreshToken(url, realm, token, jsonRequest)
                .map(credential -> credential.merge(oldCredential));
    }
}
