/*
 * Starts the test backend on a free port with a catalogue that marks the drm download, then parses
 * that download's DASH manifest with a Widevine licence callback. It then sends one key request
 * through the same callback. The backend's answer decodes from Base64 into JSON whose system and
 * key ids are checked, and the server is stopped whatever the outcome.
 */
package com.telrorix.shield.downloads.dash;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.util.Base64;

import androidx.media3.common.C;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;

import backend.BackendServer;
import backend.DownloadEndpoints;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrmDashManifestParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parsingAManifestPutsItsKeyIdsIntoTheLicenceRequests() throws Exception {
        Path catalogue = tmp.newFile("catalogue.json").toPath();
        Files.writeString(catalogue, "{\"downloads\": {\"drm\": {\"drm\": true}}}");
        BackendServer backend = BackendServer.start(0, catalogue);
        try {
            HttpMediaDrmCallback callback = new HttpMediaDrmCallback(backend.baseUrl() + "/api/v2/download/license",
                    new DefaultHttpDataSource.Factory());
            callback.setKeyRequestProperty("Authorization", "Bearer licence-drm");
            String manifestUrl = backend.baseUrl() + "/media/downloads/drm/manifest.mpd";
            try (InputStream in = new URL(manifestUrl).openStream()) {
                new DrmDashManifestParser(C.WIDEVINE_UUID, callback).parse(Uri.parse(manifestUrl), in);
            }

            // The request data is a single byte and its URL is empty, so the callback posts to its
            // default licence URL. The key id in the answer can therefore only come from what
            // parsing put into the callback.
            byte[] answer = callback.executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[]{1}, ""));
            // Exactly one licence request reached the backend: the one made just above.
            assertEquals(1, DownloadEndpoints.licenseRequests(backend).size());
            JSONObject drmInfo = new JSONObject(new String(
                    Base64.decode(new String(answer, StandardCharsets.UTF_8), Base64.DEFAULT), StandardCharsets.UTF_8));
            assertEquals("com.widevine.alpha", drmInfo.getString("system"));
            assertEquals(1, drmInfo.getJSONArray("key_ids").length());
            assertEquals(DownloadEndpoints.KEY_ID, drmInfo.getJSONArray("key_ids").getString(0));
        } finally {
            backend.stop();
        }
    }
}
