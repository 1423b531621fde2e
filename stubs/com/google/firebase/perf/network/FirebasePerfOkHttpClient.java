// Stand-in for Firebase Performance's FirebasePerfOkHttpClient (not served): Firebase would time
// the request for its network traces; here the call is simply handed on to OkHttp.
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
