/*
 * Fetches and parses a DASH manifest on a shared background pool and reports the outcome to a
 * Listener. load submits the work and returns at once. The task stores the manifest in a volatile
 * field and then calls the listener on the pool thread, so getManifest is non-null once
 * onManifestLoaded fires. Each load ends in exactly one listener call.
 */
package com.telrorix.shield.downloads;

import android.content.Context;
import android.net.Uri;

import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.dash.DashUtil;
import androidx.media3.exoplayer.dash.manifest.DashManifest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a DASH manifest off the calling thread. The listener is called on the loading thread, so the caller's
 * next steps (licence requests) stay off the main thread too.
 */
public class ManifestLoader {

    public interface Listener {
        void onManifestLoaded(ManifestLoader loader);

        void onManifestLoadFailed(ManifestLoader loader, IOException error);
    }

    /**
     * Static and cached: all loaders share the pool, idle threads are reused, and a new thread
     * starts when all are busy, so concurrent loads do not queue behind one another.
     */
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();

    private final Context context;
    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private volatile DashManifest manifest;

    public ManifestLoader(Context context, Uri uri, DataSource.Factory dataSourceFactory) {
        this.context = context;
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    public void load(Listener listener) {
        LOADER.execute(() -> {
            try {
                manifest = DashUtil.loadManifest(dataSourceFactory.createDataSource(), uri);
            } catch (IOException e) {
                listener.onManifestLoadFailed(this, e);
                return;
            } catch (RuntimeException e) {
                listener.onManifestLoadFailed(this, new IOException("Can't load manifest " + uri, e));
                return;
            }
            listener.onManifestLoaded(this);
        });
    }

    /** Null until loaded. */
    public DashManifest getManifest() {
        return manifest;
    }
}
