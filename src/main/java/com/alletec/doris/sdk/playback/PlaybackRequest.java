/*
 * Prepares the headers and optional JSON body for a playback detail request. The constructor
 * copies the caller's headers. For API versions above 4 it moves every header whose name starts
 * with "CM-", in any case, out of that copy into a "macros" object. That object is serialized
 * together with the device media capabilities into the body. For version 4 and below the body
 * stays null and all headers are kept.
 */
package com.alletec.doris.sdk.playback;

import com.alletec.doris.sdk.playback.internal.HttpService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.RequestBody;

public class PlaybackRequest {

    private final Map<String, String> headers;
    private final RequestBody body;

    public PlaybackRequest(int apiVersion, Map<String, String> headers) {
        // Copying into a fresh map keeps the caller's map untouched, since filterAdsHeaders
        // removes entries from this copy.
        Map<String, String> mHeaders = new HashMap<>();
        if (headers != null) {
            mHeaders.putAll(headers);
        }
        // Build body inc. client's capabilities to REST APIs since 5.x
        RequestBody body = null;
        if (apiVersion > 4) {
            final Map<String, Object> payload = new HashMap<>();
            payload.put("macros", filterAdsHeaders(mHeaders));
            payload.put("mediaCapabilities", PlaybackServicePolicy.getMediaCapabilities().mediaCapabilities);
            body = RequestBody.create(new Gson().toJson(payload), HttpService.MEDIA_TYPE_JSON);
        }
        this.headers = mHeaders;
        this.body = body;
    }

    private Map<String, String> filterAdsHeaders(Map<String, String> headers) {
        final Map<String, String> macros = new HashMap<>();
        // Extract the macros from headers
        final Iterator<Map.Entry<String, String>> entryIterator = headers.entrySet().iterator();
        while (entryIterator.hasNext()) {
            final Map.Entry<String, String> entry = entryIterator.next();
            // Example: "cm-Foo" upper-cases to "CM-FOO" and is moved into macros, while "Accept"
            // stays in the headers.
            if (entry.getKey().toUpperCase().startsWith("CM-")) {
                macros.put(entry.getKey(), entry.getValue());
                // Removing through the iterator avoids a ConcurrentModificationException while the
                // map is being walked.
                entryIterator.remove();
            }
        }
        return macros;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public RequestBody getBody() {
        return body;
    }
}
