package com.alletec.doris.sdk.playback;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

/** Hands out the user's tokens for API calls, logging in or refreshing when needed. */
public interface AuthManager {

    interface AuthTokenCallback {
        /** The token, or null when none could be had. */
        void onResult(@Nullable String authToken);
    }

    interface RefreshTokenCallback {
        void onResult(@Nullable String refreshToken);
    }

    void getAuthToken(AuthTokenCallback callback);

    void getRefreshToken(RefreshTokenCallback callback);

    /** A new token in place of the expired one. */
    void refreshAuthToken(String expiredAuthToken, AuthTokenCallback callback);

    /** getAuthToken as one item; no token is an error. */
    default Observable<String> getAuthTokenObservable() {
        return Observable.create(emitter -> getAuthToken(token -> {
            if (token == null) {
                emitter.tryOnError(new IllegalStateException("No auth token"));
            } else {
                emitter.onNext(token);
                emitter.onComplete();
            }
        }));
    }

    /** refreshAuthToken as one item; no token is an error. */
    default Observable<String> refreshAuthTokenObservable(String expiredAuthToken) {
        return Observable.create(emitter -> refreshAuthToken(expiredAuthToken, token -> {
            if (token == null) {
                emitter.tryOnError(new IllegalStateException("No refreshed auth token"));
            } else {
                emitter.onNext(token);
                emitter.onComplete();
            }
        }));
    }
}
