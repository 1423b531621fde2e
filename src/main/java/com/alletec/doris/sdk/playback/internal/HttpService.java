/*
 * Declares the Retrofit endpoints for login, token refresh, one-time codes, init, stream and
 * playback data, heartbeats and adjacent playlists, plus three OkHttp interceptors and the
 * exception they raise. Every endpoint takes its complete address through @Url instead of building
 * it from the client's base URL. ApiKeyInterceptor stamps a key header, ResponseBodyInterceptor
 * logs response bodies without consuming them, and AuthTokenInterceptor attaches a bearer token
 * from AuthManager and, on a 401, refreshes it and retries once. HttpServiceException records why
 * an auth step failed and leaves an interceptor as an ordinary call failure.
 */
package com.alletec.doris.sdk.playback.internal;

import android.text.TextUtils;

import com.alletec.doris.sdk.playback.AuthManager;
import com.alletec.doris.sdk.playback.PlaybackServicePolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.reactivex.rxjava3.core.Observable;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface HttpService {

    String CONTENT_TYPE_JSON = "application/json";
    /**
     * Parsed once from the constant above; ResponseBodyInterceptor compares each body's content
     * type against it to decide whether to pretty-print.
     */
    MediaType MEDIA_TYPE_JSON = MediaType.get(CONTENT_TYPE_JSON);

    /**
     * Serialized a single time, when the interface is first initialized, so later changes to the
     * policy's media capabilities do not alter this string.
     */
    String MEDIA_CAPABILITIES = new Gson()
            .toJson(PlaybackServicePolicy.getMediaCapabilities());

    /**
     * The V5 endpoints below send a JSON body in a POST, whereas their counterparts fetchVodData
     * and fetchLiveData are GETs with headers only.
     */
    int VERSION_4 = 4;
    int VERSION_5 = 5;

    /**
     * Serves both the id/secret login and the guest check-in; callers choose between them only by
     * URL and body.
     */
    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.Credential> login(
            @Url String url,
            @Header("realm") String realm,
            @Body RequestBody requestBody
    );

    /**
     * Unlike login, this call also carries an authorization header alongside the refresh payload.
     */
    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.Credential> refreshToken(
            @Url String url,
            @Header("realm") String realm,
            @Header("authorization") String authToken,
            @Body RequestBody requestBody
    );

    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.Otp> fetchOtp(
            @Url String url,
            @Header("realm") String realm,
            @Body RequestBody requestBody
    );

    @GET
    @Headers("content-type: application/json")
    Observable<HttpResponse.Init> fetchInit(
            @Url String url,
            @Header("realm") String realm,
            @Header("accept-language") String acceptLanguage
    );

    @GET
    Observable<HttpResponse.VodStreamInfo> fetchVodStream(@Url String url);

    @GET
    Observable<HttpResponse.LiveStreamInfo> fetchLiveStream(@Url String streamUrl);

    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.Beacon> heartbeat(
            @Url String url,
            @Header("realm") String realm,
            @Header("app") String appName,
            @Body RequestBody requestBody
    );

    /**
     * allowUnsafeNonAsciiValues lets metadata header values hold non-ASCII characters, which
     * OkHttp would otherwise reject when the request is built.
     */
    @GET
    @Headers("content-type: application/json")
    Observable<HttpResponse.VodData> fetchVodData(
            @Url String url,
            @Header("realm") String realm,
            @HeaderMap(allowUnsafeNonAsciiValues = true) Map<String, String> metadata
    );

    @GET
    @Headers("content-type: application/json")
    Observable<HttpResponse.LiveData> fetchLiveData(
            @Url String url,
            @Header("realm") String realm,
            @HeaderMap(allowUnsafeNonAsciiValues = true) Map<String, String> metadata
    );

    @GET
    @Headers("content-type: application/json")
    Observable<HttpResponse.AdjacencyPlaylist> fetchPlaylistAdjacentTo(
            @Url String url,
            @Header("realm") String realm
    );

    // === V5 APIs === //

    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.VodDataV5> fetchVodV5(
            @Url String url,
            @Header("realm") String realm,
            @HeaderMap(allowUnsafeNonAsciiValues = true) Map<String, String> metadata,
            @Body RequestBody requestBody
    );

    @Headers("content-type: application/json")
    @POST
    Observable<HttpResponse.LiveDataV5> fetchLiveV5(
            @Url String url,
            @Header("realm") String realm,
            @HeaderMap(allowUnsafeNonAsciiValues = true) Map<String, String> metadata,
            @Body RequestBody requestBody
    );

    /**
     * Adds the configured API key to every request that passes through the client it is installed
     * on.
     */
    final class ApiKeyInterceptor implements Interceptor {

        private final String apiKey;

        public ApiKeyInterceptor(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();

            // A null or empty key sends the request unchanged, so a client built without a key
            // still works.
            if (apiKey == null || apiKey.isEmpty()) {
                return chain.proceed(request);
            }

            // header() replaces any x-api-key value already present instead of adding a second
            // one.
            final Request newRequest = request.newBuilder()
                    .header("x-api-key", apiKey)
                    .build();
            return chain.proceed(newRequest);
        }
    }

    /**
     * Prints each response's URL and body to standard output while leaving the body readable for
     * the converter further down the chain.
     */
    final class ResponseBodyInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            final Request request = chain.request();
            final Response response = chain.proceed(request);

            String bodyString = "";
            try {
                final ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    final BufferedSource source = responseBody.source();
                    source.request(Long.MAX_VALUE); // Buffer the entire body.
                    // The buffer now holds the whole body; reading from it directly would drain
                    // the bytes the caller still needs.
                    final Buffer buffer = source.getBuffer();

                    // UTF-8 is used when the response has no content type or its content type
                    // names no charset.
                    Charset charset = StandardCharsets.UTF_8;
                    final MediaType contentType = responseBody.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(charset);
                    }
                    // Reading a clone leaves the original buffer intact for the real consumer of
                    // the response.
                    bodyString = buffer.clone().readString(charset);
                    // MediaType equality compares the full type string, so only a bare
                    // application/json is pretty-printed; a type carrying a charset parameter is
                    // logged as received.
                    if (MEDIA_TYPE_JSON.equals(contentType)) {
                        final Gson gson = new GsonBuilder()
                                .setPrettyPrinting()
                                .create();
                        JsonElement jsonElement = JsonParser.parseString(bodyString);
                        bodyString = gson.toJson(jsonElement);
                    }
                }
            } catch (Throwable throwable) {
                // A read or parse failure is only printed; the response is still returned, and the
                // log shows whatever bodyString held by then, empty or unformatted.
                throwable.printStackTrace();
            }
            // Unsuccessful responses and responses without a body log an empty string.
            System.out.printf("Intercept response from %s%n%s%n", request.url(), bodyString);
            return response;
        }
    }

    /**
     * Attaches a bearer token to each request and, after a 401, asks AuthManager for a refreshed
     * token and retries the request once.
     */
    final class AuthTokenInterceptor implements Interceptor {

        private final AuthManager authManager;

        public AuthTokenInterceptor(AuthManager authManager) {
            this.authManager = authManager;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            String authToken;
            try {
                // blockingFirst holds the OkHttp thread until AuthManager delivers a token; an
                // empty token or any error ends as missingAuthToken, including the exception
                // thrown just below, which the catch replaces with an equal one.
                authToken = authManager.getAuthTokenObservable().blockingFirst();
                if (TextUtils.isEmpty(authToken)) {
                    throw new HttpServiceException(HttpServiceException.Reason.missingAuthToken);
                }
            } catch (Exception ex) {
                throw new HttpServiceException(HttpServiceException.Reason.missingAuthToken);
            }

            final Request newRequest = newRequestWithAuthToken(chain.request(), authToken);
            final Response expiredResponse = chain.proceed(newRequest);
            // Every status other than 401, errors included, is passed back untouched.
            if (expiredResponse.code() != 401) {
                return expiredResponse;
            }

            // Locking on the interceptor makes concurrent 401 handlers run their refreshes one
            // after another instead of at the same time.
            synchronized (this) {
                // The rejected response is closed before the chain is used again, releasing its
                // body and connection.
                expiredResponse.close();

                final String refreshedAuthToken;
                try {
                    refreshedAuthToken = authManager.refreshAuthTokenObservable(authToken).blockingFirst();
                } catch (Exception ex) {
                    throw new HttpServiceException(HttpServiceException.Reason.missingAuthToken);
                }

                // A refresh that hands back the same token would fail the same way, so it is
                // reported instead of retried; a second 401 after a different token goes to the
                // caller with no further refresh.
                if (TextUtils.equals(refreshedAuthToken, authToken)) {
                    throw new HttpServiceException(HttpServiceException.Reason.refreshedTokenMatchesExpiredOne);
                } else {
                    // Built from newRequest, whose authorization header is replaced rather than
                    // duplicated.
                    return chain.proceed(newRequestWithAuthToken(newRequest, refreshedAuthToken));
                }
            }
        }

        private Request newRequestWithAuthToken(Request request, String authToken) {
            return request.newBuilder()
                    .header("authorization", "Bearer " + authToken)
                    .build();
        }
    }

    /**
     * Extends IOException because intercept may only throw IOException, so the reason reaches the
     * caller through the call's normal failure path.
     */
    final class HttpServiceException extends IOException {

        public enum Reason {
            missingAuthToken,
            refreshedTokenMatchesExpiredOne,
            invalidRequest
        }

        private final Reason reason;

        public HttpServiceException(Reason reason) {
            this.reason = reason;
        }

        public Reason getReason() {
            return reason;
        }
    }
}
