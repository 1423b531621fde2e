// Stand-in for Google's PAL SDK (com.google.ads.interactivemedia.pal; play-services-pal is not
// served on Maven Central): the members the project calls.
// Makes nonces off the calling thread: a nonce encodes the request's details (URL-encoded,
// base64url) with a random part, so each request gets its own; one longer than the request's
// length limit fails the task.
package com.google.ads.interactivemedia.pal;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NonceLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SecureRandom random = new SecureRandom();
    private volatile boolean released;

    public NonceLoader(Context context, ConsentSettings consentSettings) {
        if (context == null || consentSettings == null) {
            throw new IllegalArgumentException("Context and ConsentSettings are required");
        }
    }

    public Task<NonceManager> loadNonceManager(NonceRequest request) {
        TaskCompletionSource<NonceManager> source = new TaskCompletionSource<>();
        if (released) {
            source.setException(new IllegalStateException("NonceLoader is released"));
            return source.getTask();
        }
        executor.execute(() -> {
            try {
                source.setResult(new NonceManager(makeNonce(request)));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private String makeNonce(NonceRequest request) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : request.params.entrySet()) {
            query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        query.append("r=").append(Base64.encodeToString(salt, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
        String nonce = Base64.encodeToString(query.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        if (request.nonceLengthLimit > 0 && nonce.length() > request.nonceLengthLimit) {
            throw new IllegalArgumentException("Nonce length " + nonce.length() + " exceeds the limit "
                    + request.nonceLengthLimit);
        }
        return nonce;
    }

    public void release() {
        released = true;
        executor.shutdown();
    }
}
