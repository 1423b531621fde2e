package com.telrorix.shield.downloads;

import com.telrorix.shield.downloads.entity.DiceShieldError;

import java.io.IOException;

import io.reactivex.rxjava3.core.ObservableEmitter;

/**
 * Hands the loaded manifest's loader to an add's stream; a manifest that can't be loaded fails the add with -106.
 */
class ManifestLoadListener implements ManifestLoader.Listener {

    protected final ObservableEmitter<ManifestLoader> emitter;

    ManifestLoadListener(DownloadProviderImpl provider, ObservableEmitter<ManifestLoader> emitter, ManifestLoader loader) {
        this.emitter = emitter;
    }

    @Override
    public void onManifestLoaded(ManifestLoader loader) {
        emitter.onNext(loader);
        emitter.onComplete();
    }

    @Override
    public void onManifestLoadFailed(ManifestLoader loader, IOException error) {
        emitter.tryOnError(new DiceShieldError("-106", "Failed to load manifest", error));
    }
}
