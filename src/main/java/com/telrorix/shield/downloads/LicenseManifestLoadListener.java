package com.telrorix.shield.downloads;

import com.telrorix.shield.downloads.entity.DiceShieldError;

import java.io.IOException;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Like ManifestLoadListener, for a licence renewal: a manifest that can't be loaded fails it as a licence
 * failure (-104).
 */
class LicenseManifestLoadListener extends ManifestLoadListener {

    LicenseManifestLoadListener(DownloadProviderImpl provider, ObservableEmitter<ManifestLoader> emitter, ManifestLoader loader) {
        super(provider, emitter, loader);
    }

    @Override
    public void onManifestLoadFailed(ManifestLoader loader, IOException error) {
        emitter.tryOnError(new DiceShieldError("-104", "Failed to download license", error));
    }
}
