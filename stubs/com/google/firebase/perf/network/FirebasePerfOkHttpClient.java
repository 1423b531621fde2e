/*
 * Stand-in for Firebase Performance's OkHttp wrapper (not served on Maven Central): it only times the call on a
 * device, so here it hands the call on to OkHttp.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {

    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
