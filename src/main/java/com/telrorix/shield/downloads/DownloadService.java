/*
 * Runs media3's download service over the DownloadManager from DlmWrapper and shows media3's
 * progress notification while downloads run. No scheduler is supplied, and the notification helper
 * is created on first use.
 */
package com.telrorix.shield.downloads;

import android.app.Notification;

import androidx.media3.exoplayer.R;
import androidx.media3.exoplayer.offline.Download;
import androidx.media3.exoplayer.offline.DownloadManager;
import androidx.media3.exoplayer.offline.DownloadNotificationHelper;
import androidx.media3.exoplayer.scheduler.Scheduler;

import com.telrorix.shield.downloads.manager.DlmWrapper;

import java.util.List;

/**
 * media3's download service over the process's DownloadManager, in the foreground with a progress notification
 * while downloads run.
 */
public class DownloadService extends androidx.media3.exoplayer.offline.DownloadService {

    private static final int NOTIFICATION_ID = 0x5d1e1d;
    private static final String CHANNEL_ID = "shield_downloads";

    private DownloadNotificationHelper notificationHelper;

    public DownloadService() {
        // The foreground notification uses the fixed id and channel below and is refreshed at
        // media3's default interval; the final 0 gives the channel no description resource.
        super(NOTIFICATION_ID, DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL, CHANNEL_ID,
                R.string.exo_download_notification_channel_name, 0);
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return DlmWrapper.getInstance(this).getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        // With no Scheduler, media3 has nothing to restart the service for downloads waiting on
        // unmet requirements, so those downloads continue only while the service is running.
        return null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        // Built on first use rather than in a field initializer, because the service is not yet a
        // usable Context while it is being constructed.
        if (notificationHelper == null) {
            notificationHelper = new DownloadNotificationHelper(this, CHANNEL_ID);
        }
        return notificationHelper.buildProgressNotification(this, R.drawable.exo_notification_small_icon, null, null,
                downloads, notMetRequirements);
    }
}
