/*
 * Wraps the DashManifestParser so that parsing a DASH manifest also prepares DRM key requests. The
 * listener takes the default KIds from the parsed manifest and builds an X-DRM-INFO value from
 * them plus the system derived from the scheme UUID. It then stores that value on the HTTP DRM
 * callback, so license requests made after parsing carry the header.
 */
package com.telrorix.shield.downloads.dash;

import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.DashManifestParser;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;

import com.telrorix.shield.drm.utils.Utils;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import java.util.List;
import java.util.UUID;

public final class DrmDashManifestParser extends ListenableManifestParser<DashManifest> {

  /** Set the X-DRM-INFO header, based on the parsed DashManifest. */
  public DrmDashManifestParser(UUID uuid, HttpMediaDrmCallback drmCallback) {
    super(
        new DashManifestParser(),
        (manifest) -> {
          LogInstrumentation.d("Player", "onManifestParsed() manifest=" + manifest);
          List<String> KIds = DashManifestHelper.getDefaultKIds(manifest);
          LogInstrumentation.d("Player", "onManifestParsed() KIds=" + KIds);

          String XDrmHeader = Utils.createXDrmInfoHeader(Utils.getSystem(uuid), KIds);
          LogInstrumentation.d("Player", "onManifestParsed() XDrmHeader=" + XDrmHeader);
          // Setting the same property again replaces the earlier value, so the header always
          // reflects the most recently parsed manifest.
          drmCallback.setKeyRequestProperty("X-DRM-INFO", XDrmHeader);
        });
  }
}
