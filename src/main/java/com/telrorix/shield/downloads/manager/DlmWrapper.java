/*
 * Builds the media3 download stack lazily and once per process: a SimpleCache under the app's
 * files directory, a download index and a DownloadManager whose downloaders read through that
 * cache, with HTTP upstream. getInstance hands out the single wrapper, and the cache and manager
 * getters create their objects on first call and share one StandaloneDatabaseProvider. setStorage
 * replaces the index and cache and clears the instance, so it has to run before the getInstance
 * whose objects should use them. The data source factories send the wrapper's user agent and take
 * an optional transfer listener.
 */
package com.telrorix.shield.downloads.manager;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.media3.common.util.Util;
import androidx.media3.database.StandaloneDatabaseProvider;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.datasource.cache.Cache;
import androidx.media3.datasource.cache.CacheDataSource;
import androidx.media3.datasource.cache.NoOpCacheEvictor;
import androidx.media3.datasource.cache.SimpleCache;
import androidx.media3.exoplayer.offline.DefaultDownloadIndex;
import androidx.media3.exoplayer.offline.DefaultDownloaderFactory;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.WritableDownloadIndex;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * The one media3 DownloadManager of the process, with its download cache and index (SQLite in the app's files)
 * and the data source factories downloads use.
 */
public final class DlmWrapper {

    private static final String DOWNLOAD_DIRECTORY = "downloads";

    private static DlmWrapper instance;
    private static WritableDownloadIndex givenIndex;
    private static Cache givenCache;

    private final Context context;
    private final String userAgent;
    private StandaloneDatabaseProvider databaseProvider;
    private Cache downloadCache;
    private DownloadManager downloadManager;

    public static synchronized DlmWrapper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the process-wide wrapper holds no activity; if it
            // is null the given context is used.
            Context appContext = context.getApplicationContext();
            instance = new DlmWrapper(appContext != null ? appContext : context);
        }
        return instance;
    }

    /**
     * Replaces the SQLite-backed index and cache for a JVM without SQLite (tests); takes effect from the next
     * getInstance.
     */
    @VisibleForTesting
    public static synchronized void setStorage(WritableDownloadIndex index, Cache cache) {
        givenIndex = index;
        givenCache = cache;
        // Only a wrapper created after this call uses the given storage; one already handed out
        // keeps its own cache and manager.
        instance = null;
    }

    private DlmWrapper(Context context) {
        this.context = context;
        // Computed once and sent by every HTTP factory this wrapper builds.
        this.userAgent = Util.getUserAgent(context, "Shield");
    }

    public DataSource.Factory buildDataSourceFactory(@Nullable TransferListener listener) {
        // With a listener, it is set on this outer factory as well as on the HTTP factory passed
        // in.
        DefaultDataSource.Factory factory = new DefaultDataSource.Factory(context, buildHttpDataSourceFactory(listener));
        if (listener != null) {
            factory.setTransferListener(listener);
        }
        return factory;
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory(@Nullable TransferListener listener) {
        return new DefaultHttpDataSource.Factory().setUserAgent(userAgent).setTransferListener(listener);
    }

    public synchronized Cache getDownloadCache() {
        if (downloadCache == null) {
            // A given cache wins; otherwise NoOpCacheEvictor removes nothing, so cached media
            // stays until it is removed explicitly.
            downloadCache = givenCache != null ? givenCache
                    : new SimpleCache(new File(context.getFilesDir(), DOWNLOAD_DIRECTORY), new NoOpCacheEvictor(),
                    getDatabaseProvider());
        }
        return downloadCache;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            // The index shares the cache's database provider unless a given index replaces it.
            WritableDownloadIndex index = givenIndex != null ? givenIndex : new DefaultDownloadIndex(getDatabaseProvider());
            CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory()
                    .setCache(getDownloadCache())
                    .setUpstreamDataSourceFactory(buildHttpDataSourceFactory(null));
            // Downloaders run on a fixed pool of four threads and fetch through the download
            // cache, with an HTTP factory that has no listener upstream.
            downloadManager = new DownloadManager(context, index,
                    new DefaultDownloaderFactory(cacheDataSourceFactory, Executors.newFixedThreadPool(4)));
            // a new manager starts paused; the download service resumes it too when it starts
            downloadManager.resumeDownloads();
        }
        return downloadManager;
    }

    /**
     * Not synchronized itself; it is reached only from the two synchronized getters, which is what
     * keeps a single provider.
     */
    private StandaloneDatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new StandaloneDatabaseProvider(context);
        }
        return databaseProvider;
    }
}
