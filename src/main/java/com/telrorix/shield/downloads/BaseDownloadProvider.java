/*
 * Drives media3's DownloadManager for a concrete provider: the per-task methods act on one
 * download keyed by asset id, and the *AllTasks methods act on the manager as a whole. A listener
 * maps each manager change to a DownloadState for onStateChanged. A main-thread loop re-reports
 * running downloads each second so progress moves between changes. Starting or resuming work also
 * starts the download service, and a refused start becomes emitGlobalError.
 */
package com.telrorix.shield.downloads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.media3.common.MimeTypes;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadRequest;
import androidx.media3.exoplayer.scheduler.Requirements;

import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.telrorix.shield.downloads.entity.DiceShieldError;
import com.telrorix.shield.downloads.entity.DownloadState;
import com.telrorix.shield.downloads.manager.DlmWrapper;

/**
 * The media side of downloads: media3's DownloadManager runs the tasks (one per asset id, DASH), the download
 * service keeps them running, and every change of a task, and every second the progress of running ones, is
 * reported through onStateChanged.
 */
abstract class BaseDownloadProvider implements DownloadProvider {

    private static final String TAG = "BaseDownloadProvider";
    /** The stop reason of a download paused on its own. */
    static final int STOP_REASON_PAUSED = 1;
    private static final long PROGRESS_INTERVAL_MS = 1000;

    protected final Context context;
    private final DownloadManager downloadManager;
    /**
     * Requirement changes and the progress loop all run on the main looper through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean wifiOnly;
    /**
     * True while a poll is scheduled, so pollProgress keeps a single loop.
     */
    private boolean progressPolling;
    /** All downloads paused by pauseAllTasks. */
    private volatile boolean paused;

    BaseDownloadProvider(Context context) {
        Context appContext = context.getApplicationContext();
        this.context = appContext != null ? appContext : context;
        this.downloadManager = DlmWrapper.getInstance(this.context).getDownloadManager();
        downloadManager.addListener(new DownloadManager.Listener() {
            @Override
            public void onInitialized(DownloadManager manager) {
                handleDownloadManagerInitialized(manager);
                pollProgress();
            }

            @Override
            public void onDownloadChanged(DownloadManager manager, Download download, Exception finalException) {
                reportDownload(download, finalException);
                pollProgress();
            }
        });
        // The listener only hears an initialization still to come; this posted check covers a
        // manager that had already initialized.
        handler.post(() -> {
            if (downloadManager.isInitialized()) {
                handleDownloadManagerInitialized(downloadManager);
                pollProgress();
            }
        });
    }

    void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        // wifiOnly is stored at once for isNetworkAllowed, while the requirement change is posted;
        // NETWORK_UNMETERED holds downloads back on metered networks.
        handler.post(() -> downloadManager.setRequirements(
                new Requirements(wifiOnly ? Requirements.NETWORK_UNMETERED : Requirements.NETWORK)));
    }

    /** False when downloads are limited to Wi-Fi (unmetered networks) and the device is on none. */
    boolean isNetworkAllowed() {
        // Example: wifiOnly false gives true at once; wifiOnly true on mobile data only fails the
        // unmetered check and gives false.
        return !wifiOnly || new Requirements(Requirements.NETWORK_UNMETERED).checkRequirements(context);
    }

    boolean isPaused() {
        return paused;
    }

    void startTask(String id, Uri uri) throws DiceShieldError {
        // The asset id is the download id, so every later pause, resume or remove call finds the
        // download by that id; each task is a DASH request.
        DownloadRequest request = new DownloadRequest.Builder(id, uri).setMimeType(MimeTypes.APPLICATION_MPD).build();
        try {
            downloadManager.addDownload(request);
        } catch (RuntimeException e) {
            // Runtime failures are rethrown as DiceShieldError code -103 with the cause kept; the
            // service starts only after a successful add.
            throw new DiceShieldError("-103", "Can't start download of " + uri, e);
        }
        startDownloadService();
    }

    void removeTask(String id, Uri uri) throws DiceShieldError {
        try {
            downloadManager.removeDownload(id);
        } catch (RuntimeException e) {
            throw new DiceShieldError("-1", "Can't remove download of " + uri, e);
        }
    }

    void pauseTask(String id) {
        // A non-zero stop reason moves just this download to STATE_STOPPED, which reportDownload
        // reports as PAUSED.
        downloadManager.setStopReason(id, STOP_REASON_PAUSED);
    }

    void resumeTask(String id) {
        downloadManager.setStopReason(id, Download.STOP_REASON_NONE);
        startDownloadService();
    }

    void pauseAllTasks() {
        // Leaves each download's stop reason alone; reportDownload then reports queued or running
        // downloads as PAUSED through getDownloadsPaused.
        paused = true;
        downloadManager.pauseDownloads();
    }

    void resumeAllTasks() {
        paused = false;
        downloadManager.resumeDownloads();
        startDownloadService();
    }

    /**
     * Starts the service that keeps downloads running; where the system refuses to start it (the app is in the
     * background), a global error is emitted instead.
     */
    void startDownloadService() {
        try {
            androidx.media3.exoplayer.offline.DownloadService.start(context, DownloadService.class);
        } catch (IllegalStateException e) {
            LogInstrumentation.w(TAG, "Can't start the download service", e);
            emitGlobalError();
        }
    }

    abstract void emitGlobalError();

    protected abstract void handleDownloadManagerInitialized(DownloadManager downloadManager);

    abstract void onStateChanged(String id, DownloadState state, Double progress, long contentLength, Throwable throwable);

    /** Removal is reported by the provider itself, so a removing task reports nothing. */
    private void reportDownload(Download download, Throwable error) {
        DownloadState state;
        switch (download.state) {
            case Download.STATE_COMPLETED:
                state = DownloadState.DOWNLOADED;
                break;
            case Download.STATE_FAILED:
                state = DownloadState.ERROR;
                break;
            case Download.STATE_STOPPED:
                state = DownloadState.PAUSED;
                break;
            case Download.STATE_REMOVING:
                return;
            default:
                // Queued, downloading and restarting downloads land here.
                state = downloadManager.getDownloadsPaused() ? DownloadState.PAUSED : DownloadState.DOWNLOADING;
        }
        // Fraction from 0 to 1: completed is 1.0; otherwise the percent is clamped at 0, because
        // media3 gives a negative value when it is unknown, and divided by 100, so 42.5 becomes
        // 0.425.
        double progress = download.state == Download.STATE_COMPLETED ? 1.0
                : Math.max(0f, download.getPercentDownloaded()) / 100.0;
        onStateChanged(download.request.id, state, progress, download.contentLength, error);
    }

    /** While a download runs, reports its progress every second. */
    private void pollProgress() {
        // A call while a poll is pending returns here, so frequent change events don't stack
        // timers.
        if (progressPolling) {
            return;
        }
        progressPolling = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean running = false;
                for (Download download : downloadManager.getCurrentDownloads()) {
                    if (download.state == Download.STATE_DOWNLOADING) {
                        running = true;
                        reportDownload(download, null);
                    }
                }
                if (running) {
                    handler.postDelayed(this, PROGRESS_INTERVAL_MS);
                } else {
                    // Nothing running ends the loop; the next change event or initialization
                    // starts it again.
                    progressPolling = false;
                }
            }
        }, PROGRESS_INTERVAL_MS);
    }
}
