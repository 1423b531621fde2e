/*
 * Manages offline DASH video downloads. It asks a backend API for a playback URL and media info,
 * loads the manifest, gets a Widevine offline license, starts the download task, and fetches
 * images and subtitles into local files, keeping one row per download in a DownloadStore. Token
 * state is shared by every request. A 401 marks the token invalid and parks the waiting emitter in
 * one of three pending queues. setToken replays those queues, while reset fails them. Access
 * checks refresh watch periods and expiry dates of stored downloads. Progress, expiry and removal
 * events reach subscribers through downloadUpdates. setup must supply base URL, realm and key
 * before network calls pass checkProviderReady.
 */
package com.telrorix.shield.downloads;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.media3.common.Format;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.drm.DrmSession;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback;
import androidx.media3.exoplayer.drm.OfflineLicenseHelper;
import androidx.media3.exoplayer.offline.DownloadManager;

import com.telrorix.shield.downloads.dash.DashManifestHelper;
import com.telrorix.shield.downloads.entity.AccessCheckResponse;
import com.telrorix.shield.downloads.entity.AssetData;
import com.telrorix.shield.downloads.entity.AssetSpec;
import com.telrorix.shield.downloads.entity.DiceShieldError;
import com.telrorix.shield.downloads.entity.DownloadState;
import com.telrorix.shield.downloads.entity.DownloadUpdateInfo;
import com.telrorix.shield.downloads.entity.Ok;
import com.telrorix.shield.downloads.logging.LogQueueItem;
import com.telrorix.shield.downloads.logging.LogQueueManager;
import com.telrorix.shield.downloads.manager.DlmWrapper;
import com.telrorix.shield.downloads.utils.DownloadProviderHelper;
import com.telrorix.shield.drm.entity.ActionToken;
import com.telrorix.shield.drm.utils.Utils;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;
import com.newrelic.agent.android.instrumentation.okhttp3.OkHttp3Instrumentation;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import kotlin.Unit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton provider on top of BaseDownloadProvider. Public operations return cold Observables,
 * and most of the work runs only when they are subscribed. Database and task work runs on the main
 * thread, file downloads on io, and token-sensitive requests on the single-thread scheduler.
 */
public class DownloadProviderImpl extends BaseDownloadProvider {
    private static final String TAG = "DownloadProviderImpl";

    /**
     * Created on the first getInstance call, and later calls ignore the context they pass.
     * getInstance is not synchronized.
     */
    private static DownloadProvider instance;

    private final DownloadProviderHelper providerHelper;

    /**
     * Persistent store of download rows. Lookups in this class read every row through
     * queryDownloads and then filter in memory.
     */
    private final DownloadStore database;
    /**
     * Holds tracking events that failed with a 401 or while offline. setToken resends them and
     * drops each one that succeeds.
     */
    private final LogQueueManager logQueue;

    private final DataSource.Factory dataSourceFactory;
    private final OkHttpClient httpClient;

    /**
     * True only while token is non-empty and no 401 has been seen for it. Writes happen under the
     * instance lock, but requestMediaInfo, checkAccessAndEmit and logDownloadEvent read it without
     * that lock.
     */
    private boolean tokenValid;
    private String token;
    private String apiBaseUrl;
    private String realm;
    private String apiKey;
    private String deviceId;
    /**
     * Receives onTokenExpired at most once per token, because notifyTokenExpired clears tokenValid
     * before posting the call.
     */
    private DownloadProvider.Callback tokenCallback;

    /**
     * Ids whose add is in flight, guarded by synchronizing on the set itself. While an id is here,
     * a second addDownload for it fails with -101.
     */
    private final Set<String> processingIds;

    /**
     * Access checks parked after a 401, keyed by a random request id per call so concurrent
     * refreshes never overwrite each other. setToken reruns them, reset fails them, and each
     * call's doFinally removes its own entry.
     */
    private final Map<String, PendingAccessCheck> accessCheckQueue;
    /**
     * Renewals parked under the asset id and media-info requests parked under the video id. A
     * second request for the same id replaces the earlier entry, so only the newest emitter is
     * replayed.
     */
    private final Map<String, PendingRequest> renewQueue;
    private final Map<String, PendingRequest> mediaInfoQueue;

    /**
     * Backed by one thread, so queue replays, access checks and media-info requests run one at a
     * time in submission order.
     */
    private final Scheduler scheduler;
    private final Handler mainHandler;

    private final PublishSubject<DownloadUpdateInfo> downloadUpdates;
    private final PublishSubject<String> globalEvents;

    /**
     * Extra headers added to every API request and copied into DRM license requests. This ArrayMap
     * is replaced by setHeaders and extended by addHeaders without locking.
     */
    private final Map<String, String> headers;
    /**
     * Maps a video id to the session id sent to the backend, so the "downloaded" tracking event
     * reuses the id chosen when the add started. reset clears it.
     */
    private final Map<String, String> requestIds;
    private final Handler refreshHandler;

    /**
     * Counts delayed retries of refreshForegroundService. It is reset to 0 whenever retrying
     * stops.
     */
    private int refreshAttempts = 0;

    /**
     * Lazily builds the singleton. The first context given decides which Application gets the
     * lifecycle listener.
     */
    public static DownloadProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadProviderImpl(context);
        }
        return instance;
    }

    private DownloadProviderImpl(Context context) {
        super(context);

        // HELPERS
        this.providerHelper = new DownloadProviderHelper();

        // STORES
        this.database = new DownloadStore(context);

        // NETWORKING
        this.httpClient = new OkHttpClient();
        // Data source factory used by every manifest load, both in downloadAsset and in
        // downloadLicense.
        this.dataSourceFactory = DlmWrapper.getInstance(context).buildDataSourceFactory(null);

        this.processingIds = new HashSet<>();
        this.accessCheckQueue = new ConcurrentHashMap<>();
        this.renewQueue = new ConcurrentHashMap<>();
        this.mediaInfoQueue = new ConcurrentHashMap<>();

        this.scheduler = Schedulers.from(Executors.newFixedThreadPool(1));
        this.mainHandler = new Handler(Looper.getMainLooper());


        // RX
        this.downloadUpdates = PublishSubject.create();
        this.globalEvents = PublishSubject.create();

        // Initial capacity of 10. It is only a sizing hint and does not limit how many headers can
        // be stored.
        this.headers = new ArrayMap<>(10);
        this.requestIds = new HashMap<>();

        // FOREGROUND SERVICE
        this.refreshHandler = new Handler(Looper.getMainLooper());
        this.logQueue = new LogQueueManager(context);

        // FOR FOREGROUND SERVICE
        Application application = toApplication(context);
        if (application != null) {
            registerForegroundListener(application);
        }

    }

    /**
     * Hooks a lifecycle-based helper into the Application. Each return from background triggers
     * refreshForegroundService with the context the helper supplies.
     */
    private void registerForegroundListener(Application application) {
        AppForegroundHelper.ForegroundStateChangedListener foregroundStateChangedListener = new AppForegroundHelper.ForegroundStateChangedListener() {
            @Override
            public void onAppBackFromBackground(Context context) {
                refreshForegroundService(context);
            }
        };
        application.registerActivityLifecycleCallbacks(new AppForegroundHelper(foregroundStateChangedListener));
    }

    /**
     * Restarts the download service in foreground mode once the process reports foreground
     * importance. If it does not yet, it retries every 1000 ms, at most 3 times. For example,
     * attempts go 0→1→2→3 across three retries, and the fourth check resets them to 0 and stops.
     * That is four checks over about three seconds.
     */
    private void refreshForegroundService(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            refreshAttempts = 0;
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            refreshAttempts = 0;
            return;
        }
        // Only the first entry of the running-process list is checked. Android importance values
        // are lower for more important processes, so <= IMPORTANCE_FOREGROUND accepts foreground
        // and above.
        if (appProcesses.get(0).importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            // app is in foreground: stop retrying and refresh the service
            refreshAttempts = 0;
            androidx.media3.exoplayer.offline.DownloadService.startForeground(context, DownloadService.class);
        } else {
            // the process may not be reported as foreground yet
            if (refreshAttempts < 3) {
                refreshAttempts++;
                // retry
                refreshHandler.postDelayed(() -> refreshForegroundService(context), 1000);
            } else {
                refreshAttempts = 0;
            }
        }
    }

    /**
     * Resolves the Application from an Application, Activity or Service directly. For other
     * contexts it recurses once on getApplicationContext. The recursion stops when that context is
     * the same object, and the method then returns null.
     */
    private Application toApplication(Context context) {
        if (context instanceof Application) {
            return (Application) context;
        } else if (context instanceof Activity) {
            return ((Activity) context).getApplication();
        } else if (context instanceof Service) {
            return ((Service) context).getApplication();
        } else if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext != context) {
                return toApplication(appContext);
            }
        }
        return null;
    }

    /**
     * Stores the session parameters that hasSessionParams checks. A null headers map keeps the
     * headers set earlier instead of clearing them.
     */
    @Override
    public void setup(String apiBaseUrl, String realm, String apiKey, String deviceId, Map<String, String> headers) {
        LogInstrumentation.d(TAG, "Download setup.");
        this.apiBaseUrl = apiBaseUrl;
        this.realm = realm;
        this.apiKey = apiKey;
        this.deviceId = deviceId;
        if (headers != null) {
            setHeaders(headers);
        }
    }

    /**
     * Replaces all extra headers, so a header set earlier is gone unless it is in the new map.
     */
    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        this.headers.putAll(headers);
    }

    /**
     * Merges headers into the current set. A key that already exists gets the new value.
     */
    @Override
    public void addHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    /**
     * Stores the token and callback together under the lock so tokenValid always matches the
     * token. An empty token invalidates and returns, leaving parked requests in place. A non-empty
     * token replays the access-check queue, the renew and media-info queues, and the log queue on
     * the single scheduler thread.
     */
    @Override
    public void setToken(String token, DownloadProvider.Callback callback) {
        boolean empty;
        synchronized (this) {
            this.token = token;
            this.tokenCallback = callback;
            empty = TextUtils.isEmpty(token);
            tokenValid = !empty;
        }
        if (empty) {
            return;
        }
        // Each parked access check reruns the batch with the new token and then emits its asset
        // list. The list is emitted even if this rerun hit another 401, so the caller gets data
        // with whatever updates were applied. Disposed emitters are skipped.
        Observable.fromIterable(accessCheckQueue.values())
                .observeOn(scheduler)
                .filter((elem) -> !elem.emitter.isDisposed())
                .doOnNext((elem) -> {
                    // Realm instances on a background thread see other threads' writes only after
                    // a refresh. Without it the batch would read stale rows.
                    try (Realm threadRealm = Realm.getDefaultInstance()) { threadRealm.refresh(); } // refreshing because of background thread
                    checkAccessBatch(elem.assets, token);
                    elem.emitter.onNext(elem.assets);
                    elem.emitter.onComplete();
                })
                .doOnError(throwable -> LogInstrumentation.d(TAG, "Error during access check queue restore", throwable))
                .onErrorComplete()
                .subscribe();
        // The queues are read inside flatMap, so they are read on the scheduler thread at replay
        // time rather than when setToken is called. A request that hits 401 again returns false
        // but keeps its queue entry until its own doFinally removes it.
        Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> Observable.fromIterable(renewQueue.values())
                        .concatWith(Observable.fromIterable(mediaInfoQueue.values()))
                        .filter((elem) -> !elem.emitter.isDisposed())
                        .doOnNext((elem) -> {
                            if (elem instanceof PendingLicense) {
                                PendingLicense pendingLicense = (PendingLicense) elem;
                                checkAccessAndEmit(pendingLicense.assetSpec, pendingLicense.emitter);
                            } else if (elem instanceof PendingMediaInfo) {
                                PendingMediaInfo pendMediaInfo = (PendingMediaInfo) elem;
                                requestMediaInfo(pendMediaInfo.videoId, pendMediaInfo.quality, pendMediaInfo.locale,
                                        pendMediaInfo.subtitleFormat, pendMediaInfo.sessionId, pendMediaInfo.downloadId, pendMediaInfo.emitter);
                            }
                        })
                )
                .subscribe((elem) -> {
                }, throwable -> LogInstrumentation.d(TAG, "Error during queue restore", throwable));

        // Resends each queued tracking event with the new token. Only successes are removed, so
        // failures stay for the next setToken. Every item maps to Ok, so one failure does not stop
        // the rest.
        Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> Observable.fromIterable(logQueue.getLogQueue().items))
                .flatMap((item) -> {
                    LogResult result = logDownloadEvent(token, item.downloadId, item.sessionId, item.action);
                    if (result.succeeded) {
                        logQueue.remove(item);
                    }
                    LogInstrumentation.d(TAG, "Logging from log queue " + item.action + " for id: " + item.downloadId + " Succeed: " + result.succeeded);
                    return Observable.just(new Ok());
                })
                .subscribe((elem) -> {
                }, throwable -> LogInstrumentation.d(TAG, "Error during logging queue restore", throwable));
    }

    @Override
    public void setWiFiOnlyDownloads(boolean wifiOnly) {
        setWifiOnly(wifiOnly);
    }

    /**
     * Fires the expiry callback only if the 401 was for the current token and it was still valid.
     * A stale 401 for an old token, or a second 401 for the same one, does nothing. The callback
     * runs on the main thread 100 ms later, outside the lock.
     */
    private void notifyTokenExpired(String token) {
        DownloadProvider.Callback callback = null;
        synchronized (this) {
            if (tokenValid && TextUtils.equals(token, this.token)) {
                tokenValid = false;
                callback = this.tokenCallback;
            }
        }
        if (callback != null) {
            DownloadProvider.Callback innerCallback = callback;
            mainHandler.postDelayed(() -> innerCallback.onTokenExpired(), 100);
        }
    }

    @Override
    void emitGlobalError() {
        if (this.globalEvents != null) {
            this.globalEvents.onNext("-117");
        }
    }

    @Override
    protected void handleDownloadManagerInitialized(DownloadManager downloadManager) {
        if (this.database != null) {
            this.database.setDownloadManager(downloadManager);
        }
    }

    @Override
    void onStateChanged(String id, DownloadState state, Double progress, long contentLength, Throwable throwable) {
        try {
            this.database.updateProgress(id, progress, state);
        } catch (Exception ex) {
            LogInstrumentation.e(TAG, "updateProgress() ", ex);
        }

        try {
            this.database.updateContentLength(id, contentLength);
        } catch (Exception ex) {
            LogInstrumentation.e(TAG, "updateContentLength() ", ex);
        }

        // When the download completes, the tracking call reuses the session id recorded by
        // addDownload, because renew is false. If none was recorded, a new one is generated and
        // kept.
        if (state == DownloadState.DOWNLOADED) {
            AssetData asset = findDownload(id);
            if (asset != null) {
                String requestId = getOrCreateRequestId(id, false);
                logDownloadAdd(asset.getDownloadId(), requestId);
            }
        }
        if (this.downloadUpdates != null) {
            if (state == DownloadState.ERROR) {
                this.downloadUpdates.onNext(new DownloadUpdateInfo(id, progress, state, null, throwable));
            } else {
                this.downloadUpdates.onNext(new DownloadUpdateInfo(id, progress, state));
            }
        }
    }

    /**
     * Sends a fire-and-forget "downloaded" tracking event on the io scheduler. It is skipped when
     * the row has no backend download id or setup or token is missing. Only a 401 queues the event
     * for replay, and every other failure is just logged.
     */
    private void logDownloadAdd(String downloadId, String sessionId) {
        LogInstrumentation.d(TAG, "Logging download add to BE.");
        if (downloadId == null || !hasSessionParams() || !hasApiToken()) {
            LogInstrumentation.d(TAG, "Logging download add skipped, missing api token.");
            return;
        }

        Observable.fromCallable(() -> {
                            LogResult result = logDownloadEvent(token, downloadId, sessionId, LogQueueItem.DownloadAction.DOWNLOADED);
                            if (!result.succeeded && result.error instanceof DiceUnauthorizedException) {
                                logQueue.add(new LogQueueItem(downloadId, sessionId, LogQueueItem.DownloadAction.DOWNLOADED));
                            }
                            return Observable.just(new Ok());
                        }
                )
                .subscribeOn(Schedulers.io())
                .subscribe((ok) -> LogInstrumentation.d(TAG, "Logging download add succeeded."),
                        (ex) -> LogInstrumentation.d(TAG, "Logging downloaded add failed for downloadId = " + downloadId + ", sessionId = " + sessionId, ex));
    }

    /**
     * Builds a license callback whose key requests carry the extra headers present at this moment.
     * Later header changes do not reach a callback built earlier. Null header values are skipped.
     */
    @Override
    public HttpMediaDrmCallback createHttpMediaDrmCallback(String licenseUrl, TransferListener listener) {
        HttpDataSource.Factory httpFactory = DlmWrapper.getInstance(context).buildHttpDataSourceFactory(listener);
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl, httpFactory);
        if (!this.headers.isEmpty()) {
            Iterator it = this.headers.keySet().iterator();
            while (it.hasNext()) {
                Object next = it.next();
                String headerValue = (String) this.headers.get(next);
                if (headerValue != null) {
                    drmCallback.setKeyRequestProperty((String) next, headerValue);
                }
            }
        }
        return drmCallback;
    }

    /**
     * Adds a download from a ready-made spec. It skips checkProviderReady because the spec already
     * holds the URL and action token. It checks network and pause state, reserves the id, then
     * downloads with no quality, language or backend download id.
     */
    @Override
    public Observable<Ok> addDownload(AssetSpec assetSpec) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> {
                    return Observable.create((emitter) -> {
                        if (checkDownloadAllowed(emitter)) {
                            beginAddDownload(assetSpec.getId(), emitter);
                        }
                    });
                })
                .flatMap(o -> downloadAsset(assetSpec, null, null, null));
    }

    /**
     * Full add flow. It runs the readiness and policy checks, then reserves the id and asks the
     * backend for playback and media info. Next it builds a spec whose action token exists only
     * when both license URL and license token are non-empty, and finally runs downloadAsset.
     * doFinally releases the reservation on every outcome.
     */
    @Override
    public Observable<Ok> addDownload(String videoId, VideoQuality quality, Locale language,
                                      String drmScheme, String title, String extraData,
                                      Map<String, String> images, String subtitleFormat, String periodNoWatch,
                                      String periodPartialWatch, String periodCompleteWatch, Boolean renewAllowed) {
        // Runs when addDownload is called, before subscription, with renew true. Each add
        // therefore gets a fresh session id, and onStateChanged later reuses it for the
        // "downloaded" event.
        String requestId = getOrCreateRequestId(videoId, true);
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> {
                    return Observable.create((emitter) -> {
                        if (checkProviderReady(emitter) && checkDownloadAllowed(emitter)) {
                            beginAddDownload(videoId, emitter);
                        }
                    });
                })
                .flatMap(o -> {
                    return requestMediaInfoStream(videoId, quality, language, subtitleFormat, requestId, null);
                })
                .flatMap(mediaInfo -> {
                    ActionToken actionToken = null;
                    // Without both values the action token stays null. startDownload then skips
                    // license acquisition and starts the task with no offline license.
                    if (!TextUtils.isEmpty(mediaInfo.licensingServerUrl) && !TextUtils.isEmpty(mediaInfo.licenseToken)) {
                        actionToken = new ActionToken(mediaInfo.videoId, mediaInfo.url, mediaInfo.licensingServerUrl, mediaInfo.licenseToken, drmScheme);
                    }
                    AssetSpec assetSpec = new AssetSpec(mediaInfo.videoId, mediaInfo.url, title, extraData, images, mediaInfo.subtitles, actionToken, periodNoWatch, periodPartialWatch, periodCompleteWatch, renewAllowed);
                    return downloadAsset(assetSpec, quality, language, mediaInfo.getDownloadId());
                })
                .doFinally(() -> finishAddDownload(videoId));
    }

    /**
     * Without refresh, this reads the row on the main thread and fails with -100 if it is absent.
     * With refresh, the single row is access-checked on the scheduler. A 401 parks the emitter
     * until setToken replays it or reset fails it.
     */
    @Override
    public Observable<AssetData> getDownload(String id, boolean refreshAccess) {
        if (!refreshAccess) {
            return Observable.fromCallable(() -> {
                        AssetData assetData = findDownload(id);
                        if (assetData == null) {
                            throw new DiceShieldError("-100", "No download for id = " + id);
                        }
                        return assetData;
                    })
                    .subscribeOn(AndroidSchedulers.mainThread());
        }

        String requestId = UUID.randomUUID().toString();
        return Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> {
                    try (Realm threadRealm = Realm.getDefaultInstance()) { threadRealm.refresh(); } // refreshing because of background thread
                    return Observable.<List<AssetData>>create((emitter) -> {
                        AssetData download = findDownload(id);
                        if (download == null) {
                            emitter.onError(new DiceShieldError("-100", "No download for id = " + id));
                            return;
                        }
                        ArrayList<AssetData> data = new ArrayList<>();
                        data.add(download);
                        // checkAccessBatch returns false only after a 401. Other network errors
                        // skip the batch and still count as success.
                        if (!checkAccessBatch(data, token)) {
                            accessCheckQueue.put(requestId, new PendingAccessCheck(data, emitter));
                            return;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    });
                })
                .map((data) -> data.get(0))
                .doFinally(() -> accessCheckQueue.remove(requestId));
    }

    /**
     * Same refresh and parking flow as getDownload, applied to every stored row. An empty store
     * yields an empty list.
     */
    @Override
    public Observable<List<AssetData>> getAllDownloads(boolean refreshAccess) {
        if (!refreshAccess) {
            return Observable.fromCallable(() -> database.queryDownloads(null, true))
                    .subscribeOn(AndroidSchedulers.mainThread());
        }

        String requestId = UUID.randomUUID().toString();
        return Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> {
                    try (Realm threadRealm = Realm.getDefaultInstance()) { threadRealm.refresh(); } // refreshing because of background thread
                    return Observable.<List<AssetData>>create((emitter) -> {
                        List<AssetData> data = database.queryDownloads(null, true);
                        if (!checkAccessBatch(data, token)) {
                            accessCheckQueue.put(requestId, new PendingAccessCheck(data, emitter));
                            return;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    });
                })
                .doFinally(() -> accessCheckQueue.remove(requestId));
    }

    /**
     * Same as getAllDownloads, but only rows in the given state are loaded and checked.
     */
    @Override
    public Observable<List<AssetData>> getDownloads(DownloadState downloadState, boolean refreshAccess) {
        if (!refreshAccess) {
            return Observable.fromCallable(() -> database.queryDownloads(Collections.singletonList(downloadState), true))
                    .subscribeOn(AndroidSchedulers.mainThread());
        }

        String requestId = UUID.randomUUID().toString();
        return Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> {
                    try (Realm threadRealm = Realm.getDefaultInstance()) { threadRealm.refresh(); } // refreshing because of background thread
                    return Observable.<List<AssetData>>create((emitter) -> {
                        List<AssetData> data = database.queryDownloads(Collections.singletonList(downloadState), true);
                        if (!checkAccessBatch(data, token)) {
                            accessCheckQueue.put(requestId, new PendingAccessCheck(data, emitter));
                            return;
                        }
                        emitter.onNext(data);
                        emitter.onComplete();
                    });
                })
                .doFinally(() -> accessCheckQueue.remove(requestId));
    }

    /**
     * Changes only the caller's extra data string. It fails with -100 when the id is not stored.
     */
    @Override
    public Observable<Ok> updateExtraData(String id, String extraData) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.create((emitter) -> {
                    if (this.findDownload(id) == null) {
                        emitter.onError(new DiceShieldError("-100", "Download with id = " + id + " does not exist"));
                        return;
                    }
                    this.database.updateExtraData(id, extraData);
                    emitter.onNext(new Ok());
                    emitter.onComplete();
                }));
    }

    /**
     * Tracks the removal with the backend first, on io. If that step errors, nothing is removed
     * locally. Afterwards, on the main thread, it stops the task, deletes the row and the local
     * image and subtitle files, and emits NOT_DOWNLOADED at progress 0.0.
     */
    @Override
    public Observable<Ok> removeDownload(String id) {
        LogInstrumentation.d(TAG, "Remove download initiated.");

        // One fresh session id per removal, sent with the DELETED event and kept with it if the
        // event is queued.
        String requestId = generateRequestId();
        return Observable.just("")
                .flatMap((v) -> logDownloadRemoval(id, requestId))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((r) -> Observable.<Ok>create((emitter) -> runAndNotify(id, emitter, (download) -> {
                            removeDownloadData(download);
                            deleteMapFiles(download.getImagesMap());
                            deleteMapFiles(download.getSubtitlesMap());
                        }, 0.0, DownloadState.NOT_DOWNLOADED)
                ))
                .subscribeOn(Schedulers.io());

    }

    @Override
    public Observable<Ok> refreshExpiryDate(String assetId) {
        return getDownload(assetId, false)
                .map(d -> {
                    refreshExpiry(d);
                    return new Ok();
                });
    }

    @Override
    public Observable<Ok> pauseDownload(String id) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.<Ok>create((emitter) -> runOnDownload(id, emitter, (download) -> {
                    pauseTask(id);
                })))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Ok> resumeDownload(String id) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.<Ok>create((emitter) -> runOnDownload(id, emitter, (download) -> {
                    resumeTask(id);
                })))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Removes every download that is downloading or paused. Each one produces its own Ok and its
     * own NOT_DOWNLOADED event. The event is emitted after runAction whether or not the removal
     * threw.
     */
    @Override
    public Observable<Ok> cancelAllDownloads() {
        List<DownloadState> filter = Arrays.asList(DownloadState.DOWNLOADING, DownloadState.PAUSED);
        // The query runs when cancelAllDownloads is called, on the caller's thread, not at
        // subscription. Rows that change state afterwards are not included.
        return Observable.fromIterable(this.database.queryDownloads(filter, true))
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((download) -> Observable.<Ok>create((emitter) -> {
                    runAction(emitter, () -> {
                        removeDownloadData(download);
                        deleteMapFiles(download.getImagesMap());
                        deleteMapFiles(download.getSubtitlesMap());
                    });
                    if (this.downloadUpdates != null) {
                        this.downloadUpdates.onNext(new DownloadUpdateInfo(download.getId(), 0.0, DownloadState.NOT_DOWNLOADED));
                    }
                }))
                .subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Ok> pauseAllDownloads() {

        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.<Ok>create((emitter) -> runAction(emitter, () -> {
                    pauseAllTasks();
                })))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Resumes all tasks only when the network policy allows it. Otherwise it fails with -116 and
     * leaves the tasks paused.
     */
    @Override
    public Observable<Ok> resumeAllDownloads() {

        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.<Ok>create((emitter) -> {
                    if (isNetworkAllowed()) {
                        runAction(emitter, () -> {
                            resumeAllTasks();
                        });
                    } else {
                        emitter.onError(new DiceShieldError("-116", "Download limited to WiFi network only"));
                    }
                }))
                .subscribeOn(Schedulers.io());
    }

    /**
     * Stores the watch progress, then recomputes expiry from the period settings.
     */
    @Override
    public Observable<Ok> updateWatchProgress(String id, double progress) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.create((emitter) -> {
                    AssetData download = this.findDownload(id);
                    if (download == null) {
                        emitter.onError(new DiceShieldError("-100", "Download with id = " + id + " does not exist"));
                        return;
                    }
                    this.database.updateWatchProgress(id, progress);
                    // The row is read again so the expiry calculation sees the progress just
                    // written. A null result leaves the stored expiry unchanged.
                    Long newExpiryDate = providerHelper.calculateExpiryDateFromPeriodConfig(this.findDownload(id));
                    if (newExpiryDate != null) {
                        this.database.updateExpiryDate(id, newExpiryDate);
                    }
                    emitter.onNext(new Ok());
                    emitter.onComplete();
                }));
    }

    @Override
    public Observable<DownloadUpdateInfo> getDownloadsObservable() {
        return this.downloadUpdates;
    }

    @Override
    public Observable<String> getGlobalEventObservable() {
        return this.globalEvents;
    }

    @Override
    public Observable<ActionToken> getOfflineActionToken(String id) {
        return this.getDownload(id, false).map(data -> new ActionToken("widevine", data.getOfflineLicense()));
    }

    /**
     * Renews a license from a spec. On the scheduler it checks readiness and then access. When
     * checkAccessAndEmit returns false, the emitter is parked under the asset id for setToken to
     * replay. After access is granted, the license is fetched on the main thread. doFinally drops
     * the queue entry.
     */
    @Override
    public Observable<Ok> renewLicense(AssetSpec assetSpec) {
        return Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> {
                    try (Realm threadRealm = Realm.getDefaultInstance()) { threadRealm.refresh(); } // refreshing because of background thread
                    return Observable.create((emitter) -> {
                        if (!checkProviderReady(emitter)) {
                            return;
                        }

                        // True means an Ok or an error was already emitted. False means the token
                        // was invalid, a 401 was hit, or an IO or JSON error occurred; in that
                        // last case the error was already emitted before parking.
                        if (checkAccessAndEmit(assetSpec, emitter)) {
                            return;
                        }

                        renewQueue.put(assetSpec.getId(), new PendingLicense(assetSpec, emitter));
                    });
                })
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> downloadLicense(assetSpec))
                .doFinally(() -> {
                    LogInstrumentation.d(TAG, "renewLicense() finished id: " + assetSpec.getId());
                    renewQueue.remove(assetSpec.getId());
                });
    }

    /**
     * Renews using stored settings. It requires the row to exist and allow renewal, then requests
     * fresh media info with the stored quality, language and backend download id. It builds a spec
     * with the fixed DRM scheme and downloads a new license.
     */
    @Override
    public Observable<Ok> renewLicense(String videoId) {
        String requestId = generateRequestId();
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> {
                    AssetData assetSpec = findDownload(videoId);
                    if (assetSpec == null) {
                        return Observable.error(new DiceShieldError("-100", "Download with id = " + videoId + " does not exist"));
                    }
                    if (!assetSpec.isRenewAllowed()) {
                        return Observable.error(new DiceShieldError("-214", "Download with id = " + videoId + " not allow renew"));
                    }
                    try {
                        // The stored quality name goes back through valueOf, and an unknown name
                        // becomes error -1. The stored ISO3 language code becomes a Locale, and
                        // requestPlaybackUrl turns it back into the same code.
                        return requestMediaInfoStream(videoId, VideoQuality.valueOf(assetSpec.getQuality()),
                                new Locale(assetSpec.getLanguage()), null, requestId, assetSpec.getDownloadId());
                    } catch (IllegalArgumentException e) {
                        return Observable.error(new DiceShieldError("-1", e));
                    }
                })
                .map(mediaInfo -> {
                    // The action token is built even when the license URL or token came back
                    // empty. downloadLicense then rejects it with -107 if checkIsValid fails.
                    return new AssetSpec(mediaInfo.videoId, mediaInfo.url, new ActionToken(mediaInfo.videoId, mediaInfo.url, mediaInfo.licensingServerUrl, mediaInfo.licenseToken, Utils.DRM_SCHEME));
                })
                .flatMap(assetSpec -> downloadLicense(assetSpec));
    }

    @Override
    public void startService() {
        startDownloadService();
    }

    /**
     * Synchronized on the instance, like removeDownloadData, so inserting a row and removing one
     * never interleave. The row is inserted first because acquireLicense reads it to choose the
     * state it reports. The task starts only after a license is obtained, if one is needed, and
     * the license is stored after the task starts.
     */
    private synchronized void startDownload(AssetSpec assetSpec, VideoQuality quality, Locale language, String downloadId, ManifestLoader manifestLoader) throws DiceShieldError {
        String id = assetSpec.getId();
        LogInstrumentation.d(TAG, "Start download.");
        // The URL is passed twice. The language is kept as its ISO3 code and the quality by enum
        // name, which is the form renewLicense reads back. The last argument is the current time
        // in seconds.
        this.database.insert(id, assetSpec.getTitle(), assetSpec.getExtraData(), assetSpec.getUrl(), assetSpec.getUrl(), language != null ? language.getISO3Language() : null, quality != null ? quality.name() : null, Double.valueOf(0.0), null, downloadId, Long.valueOf(-1L), assetSpec.getPeriodNoWatch(), assetSpec.getPeriodPartialWatch(), assetSpec.getPeriodCompleteWatch(), assetSpec.isRenewAllowed(), Long.valueOf(System.currentTimeMillis() / 1000L));
        byte[] license = null;
        ActionToken actionToken = assetSpec.getActionToken();
        if (actionToken != null && actionToken.checkIsValid()) {
            try {
                license = this.acquireLicense(assetSpec, manifestLoader);
            } finally {
                // Runs both when acquireLicense throws and when it returns null. In both cases the
                // inserted row is removed, so beginAddDownload will not report -102 when the add
                // is retried.
                if (license == null) {
                    // The row inserted above goes again, so a failed add can be retried.
                    this.database.remove(id);
                }
            }
            if (license == null) {
                throw new DiceShieldError("-104", "Failed to download license");
            }
        }

        startTask(id, this.parseUri(assetSpec.getUrl()));
        if (license != null) {
            this.database.updateOfflineLicense(id, Base64.encodeToString(license, 0));
        }
    }

    private String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Releases the reservation taken by beginAddDownload. It is called from both downloadAsset and
     * addDownload, and removing the id twice has no further effect.
     */
    private void finishAddDownload(String downloadId) {
        synchronized (this.processingIds) {
            LogInstrumentation.d(TAG, "addDownload() finished id: " + downloadId);
            this.processingIds.remove(downloadId);
        }
    }

    /**
     * Builds a local path of the form externalFilesDir/downloadsImages/downloadId/key+extension.
     * For example, id v1, key poster and extension .jpg give .../downloadsImages/v1/poster.jpg.
     * Subtitles use the same folder, so both kinds of file share one directory per download.
     */
    private static String buildImagePath(Context context, String downloadId, String imageId, String ext) {
        return (new Uri.Builder())
                .encodedPath(context.getExternalFilesDir(null).getAbsolutePath())
                .appendPath("downloadsImages")
                .appendPath(downloadId)
                .appendPath(imageId + (TextUtils.isEmpty(ext) ? "" : ext))
                .build().toString();
    }

    /**
     * Returns the extension from the last dot of the URL's last path segment, dot included. For
     * example, .../img/cover.png?w=100 gives .png because the query is not part of the segment,
     * and archive.tar.gz gives .gz. A segment with no dot gives null, and the file is then saved
     * without an extension.
     */
    private static String getFileExtension(String uri) {
        if (uri == null) {
            return null;
        }
        Uri parsedUri = Uri.parse(uri);
        if (parsedUri != null) {
            String lastPathSegment = parsedUri.getLastPathSegment();
            if (lastPathSegment != null) {
                int typeIndex = lastPathSegment.lastIndexOf(".");
                if (typeIndex >= 0) {
                    return lastPathSegment.substring(typeIndex);
                }
            }
        }

        return null;
    }

    /**
     * The check and the reservation happen under one lock, so two concurrent adds for the same id
     * cannot both pass. A stored row gives -102, an in-flight add gives -101, and otherwise the id
     * is reserved and Ok is emitted.
     */
    private void beginAddDownload(String id, ObservableEmitter emitter) {
        synchronized (this.processingIds) {
            if (this.findDownload(id) != null) {
                emitter.onError(new DiceShieldError("-102", "Download with id = " + id + " already exists"));
            } else if (this.processingIds.contains(id)) {
                emitter.onError(new DiceShieldError("-101", "Download with id = " + id + " is being processed"));
            } else {
                this.processingIds.add(id);
                emitter.onNext(new Ok());
                emitter.onComplete();
            }
        }
    }

    /**
     * Checks session parameters before the token, so an unconfigured provider reports -109 even if
     * a token is present.
     */
    private boolean checkProviderReady(ObservableEmitter emitter) {
        if (!this.hasSessionParams()) {
            emitter.onError(new DiceShieldError("-109", "Dice Api params are not initialized"));
            return false;
        } else if (!this.hasApiToken()) {
            emitter.onError(new DiceShieldError("-110", "Dice Api Token is not initialized"));
            return false;
        } else {
            return true;
        }
    }

    private boolean hasSessionParams() {
        return !TextUtils.isEmpty(this.apiBaseUrl) && !TextUtils.isEmpty(this.realm) && !TextUtils.isEmpty(this.apiKey);
    }

    private boolean hasApiToken() {
        return !TextUtils.isEmpty(this.token);
    }

    /**
     * Checks the network policy before the pause state, so with both blocked the caller gets -116.
     */
    private boolean checkDownloadAllowed(ObservableEmitter emitter) {
        if (!isNetworkAllowed()) {
            emitter.onError(new DiceShieldError("-116", "Download limited to WiFi network only"));
            return false;
        } else if (isPaused()) {
            emitter.onError(new DiceShieldError("-209", "Downloads on pause"));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Loads the manifest and starts the download on the main thread. On io it then fetches images,
     * where any failure aborts with -105, and subtitles, where failures give an empty map. Back on
     * the main thread it stores the local file maps. On most errors it deletes the expected local
     * files and removes the row and task.
     */
    private Observable<Ok> downloadAsset(AssetSpec assetSpec, VideoQuality quality, Locale language, String downloadId) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> this.loadManifest(assetSpec.getUrl()).map((loader) -> {
                    this.startDownload(assetSpec, quality, language, downloadId, loader);
                    return new Ok();
                }))
                .observeOn(Schedulers.io())
                .flatMap((ok) -> Observable.just(this.downloadFiles(assetSpec.getId(), assetSpec.getImages())))
                .flatMap((localImages) -> Observable.just(this.downloadSubtitles(assetSpec.getId(), assetSpec.getSubtitles())).map((subtitleFiles) -> new Pair<>(localImages, subtitleFiles)))
                .observeOn(AndroidSchedulers.mainThread())
                .map((fileMaps) -> {
                    database.updateFiles(assetSpec.getId(), fileMaps.first, fileMaps.second);
                    return new Ok();
                })
                .doOnError((throwable) -> {
                    // These two codes are the ones beginAddDownload raises when the id is already
                    // stored or being added. For them, files and rows are left untouched.
                    if (!DiceShieldError.isOfCodes(throwable, new String[]{"-102", "-101"})) {
                        LogInstrumentation.d(TAG, "addDownload() cleaning...");
                        cleanupFiles(assetSpec);
                        AssetData started = findDownload(assetSpec.getId());
                        if (started != null) {
                            try {
                                removeDownloadData(started);
                            } catch (DiceShieldError ex) {
                                LogInstrumentation.w(TAG, "addDownload() remove failed id: " + assetSpec.getId(), ex);
                            }
                        }
                    }
                    LogInstrumentation.w(TAG, "addDownload() error id: " + assetSpec.getId(), throwable);
                })
                .doFinally(() -> this.finishAddDownload(assetSpec.getId()));
    }

    /**
     * Loads every row and returns the first whose id matches. A null id never matches and returns
     * null. The cost grows with the number of downloads, and each call logs the whole list.
     */
    private AssetData findDownload(String id) {
        List<AssetData> dataList = this.database.queryDownloads(null, true);
        LogInstrumentation.d(TAG, "findForId() id = " + id + " data = " + dataList);
        Iterator iterator = dataList.iterator();

        AssetData data;
        do {
            if (!iterator.hasNext()) {
                LogInstrumentation.w(TAG, "findForId() no element for id = " + id);
                return null;
            }
            data = (AssetData) iterator.next();
        } while (id == null || !id.equals(data.getId()));

        return data;
    }

    /**
     * Rebuilds the same local paths downloadFilesChecked uses, from the spec's image and subtitle
     * URL maps, so files can be deleted even if their map was never stored.
     */
    private void cleanupFiles(AssetSpec assetSpec) {
        List<String> files = new ArrayList<>();
        Map<String, String> images = assetSpec.getImages();
        if (images != null) {
            Iterator imageIterator = images.entrySet().iterator();

            while (imageIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) imageIterator.next();
                files.add(buildImagePath(this.context, assetSpec.getId(), entry.getKey(), getFileExtension(entry.getValue())));
            }
        }

        Map<String, String> subtitles = assetSpec.getSubtitles();
        if (subtitles != null) {
            Iterator subtitleIterator = subtitles.entrySet().iterator();

            while (subtitleIterator.hasNext()) {
                Map.Entry<String, String> entry = (Map.Entry) subtitleIterator.next();
                files.add(buildImagePath(this.context, assetSpec.getId(), entry.getKey(), getFileExtension(entry.getValue())));
            }
        }

        this.deleteFiles(files);
    }

    /**
     * Reports a removal to the backend. Unknown ids and rows not yet DOWNLOADED are not reported
     * and removal proceeds. A missing download id, setup or token fails with -211 and blocks
     * removal. A 401 or an unknown host queues the event and lets removal continue, and any other
     * failure raises -211.
     */
    private Observable<Ok> logDownloadRemoval(String id, String requestId) {
        LogInstrumentation.d(TAG, "Logging download removal to BE.");
        AssetData asset = findDownload(id);
        if (asset == null) {
            LogInstrumentation.d(TAG, "No download asset found for: " + id);
            return Observable.just(new Ok());
        }

        String downloadId = asset.getDownloadId();
        DownloadState state = asset.getDownloadState();
        if (state != DownloadState.DOWNLOADED) {
            LogInstrumentation.d(TAG, "Logging download removal skip - not in downloaded state.");
            return Observable.just(new Ok());
        }
        if (downloadId == null || !hasSessionParams() || !hasApiToken()) {
            LogInstrumentation.d(TAG, "Logging download removal failed, missing api token.");
            return Observable.error(new DiceShieldError("-211", "Missing api token."));
        }

        return Observable.fromCallable(() -> {
            LogResult result = logDownloadEvent(token, downloadId, requestId, LogQueueItem.DownloadAction.DELETED);
            if (!result.succeeded) {
                if (result.error instanceof DiceUnauthorizedException) {
                    LogInstrumentation.d(TAG, "Logging download removal failed, token expired.");
                    logQueue.add(new LogQueueItem(downloadId, requestId, LogQueueItem.DownloadAction.DELETED));
                    return new Ok();
                } else if (result.error instanceof UnknownHostException) {
                    LogInstrumentation.d(TAG, "Logging download removal failed, device is offline.");
                    logQueue.add(new LogQueueItem(downloadId, requestId, LogQueueItem.DownloadAction.DELETED));
                    return new Ok();
                }
                LogInstrumentation.d(TAG, "Logging download removal failed.");
                throw new DiceShieldError("-211", result.getErrorMessage());
            }
            LogInstrumentation.d(TAG, "Logging download removal succeeded.");
            return new Ok();
        });

    }

    /**
     * Stops the task only when a URL is stored, then deletes the row. The instance lock keeps this
     * from overlapping startDownload.
     */
    private void removeDownloadData(AssetData data) throws DiceShieldError {
        synchronized (this) {
            LogInstrumentation.d(TAG, "Stop download and remove from db.");
            String id = data.getId();
            String url = data.getUrl();
            if (url != null) {
                removeTask(id, this.parseUri(url));
            }
            this.database.remove(id);
        }
    }

    /**
     * Turns any parsing exception into -103 with the bad URL in the message.
     */
    private Uri parseUri(String uriStr) throws DiceShieldError {
        try {
            return Uri.parse(uriStr);
        } catch (Exception e) {
            throw new DiceShieldError("-103", "Invalid url: " + uriStr, e);
        }
    }

    /**
     * Looks up the row, runs the action and emits Ok, or emits -100 when the id is unknown. The
     * update event is pushed after the action even if it failed, and only when a state is given.
     */
    private void runAndNotify(String id, ObservableEmitter emitter, AssetDataConsumer dataConsumer, Double progress, DownloadState state) {
        AssetData download = this.findDownload(id);
        if (download != null) {
            runAction(emitter, () -> dataConsumer.accept(download));
            if (this.downloadUpdates != null && state != null) {
                this.downloadUpdates.onNext(new DownloadUpdateInfo(id, progress, state));
            }
        } else {
            emitter.onError(new DiceShieldError("-100", "No download for id = " + id));
        }
    }

    private void runOnDownload(String id, ObservableEmitter emitter, AssetDataConsumer dataConsumer) {
        this.runAndNotify(id, emitter, dataConsumer, null, null);
    }

    /**
     * Only DiceShieldError becomes onError here. Other exceptions leave the create lambda, and
     * RxJava routes them to onError.
     */
    private void runAction(ObservableEmitter emitter, ThrowingAction action) {
        try {
            action.run();
            emitter.onNext(new Ok());
            emitter.onComplete();
        } catch (DiceShieldError ex) {
            emitter.onError(ex);
        }
    }

    /**
     * On the scheduler, checks readiness and requests media info. When requestMediaInfo returns
     * false, the emitter is parked under the video id. That happens after a 401, with nothing
     * emitted yet, or when tokenValid was already false, in which case -110 has already been
     * emitted. Results move to the main thread, and doFinally drops the queue entry.
     */
    private Observable<MediaInfo> requestMediaInfoStream(
            final String videoId,
            final VideoQuality quality,
            final Locale language,
            String subtitleFormat,
            final String sessionId,
            final String downloadId
    ) {
        return Observable.just("")
                .observeOn(scheduler)
                .flatMap((v) -> Observable.<MediaInfo>create((emitter) -> {
                    if (checkProviderReady(emitter) && !requestMediaInfo(videoId, quality, language, subtitleFormat, sessionId, downloadId, emitter)) {
                        PendingMediaInfo pendingElement = new PendingMediaInfo(videoId, quality, language, subtitleFormat, sessionId, downloadId, emitter);
                        mediaInfoQueue.put(videoId, pendingElement);
                    }

                }))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(e -> {
                    LogInstrumentation.w(TAG, "Media info request error id: " + videoId, e);
                })
                .doFinally(() -> {
                    LogInstrumentation.d(TAG, "Media info request finished id: " + videoId);
                    mediaInfoQueue.remove(videoId);
                });
    }

    /**
     * Two calls in sequence. The first gets the playback URL and backend download id, and the
     * second fetches media info from that URL and attaches the download id to it. Returns false
     * only when the token was already invalid or a 401 occurred. Every other path emits a result
     * or an error and returns true.
     */
    private boolean requestMediaInfo(String videoId, VideoQuality quality, Locale language, String subtitleFormat, String sessionId, String downloadId, ObservableEmitter emitter) {
        boolean success = this.tokenValid;
        if (success) {
            String token = this.token;
            try {
                Pair<String, String> urlInfo = this.requestPlaybackUrl(videoId, quality, language, token, sessionId, downloadId);
                if (urlInfo != null && urlInfo.first != null) {
                    MediaInfo info = this.fetchMediaInfo(videoId, urlInfo.first, token, subtitleFormat);
                    if (info != null) {
                        info.setDownloadId(urlInfo.second);
                        emitter.onNext(info);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new DiceShieldError("Can't load media information."));
                    }
                } else {
                    emitter.onError(new DiceShieldError("Can't load media playback Url."));
                }
            } catch (DiceUnauthorizedException ex) {
                LogInstrumentation.d(TAG, "Error during loading media information", ex);
                success = false;
            } catch (DownloadDeviceConflictException deviceConflictException) {
                emitter.onError(new DiceShieldError("-213", deviceConflictException.getMessage(), deviceConflictException));
            } catch (DownloadVideoConflictException videoConflictException) {
                emitter.onError(new DiceShieldError("-215", videoConflictException.getMessage(), videoConflictException));
            } catch (DownloadConflictException conflictException) {
                emitter.onError(new DiceShieldError("-212", conflictException.getMessage(), conflictException));
            } catch (IOException | JSONException ex) {
                LogInstrumentation.d(TAG, "Error during loading media information", ex);
                emitter.onError(new DiceShieldError("-112", ex));
            }
        } else {
            emitter.onError(new DiceShieldError("-110", "Can't load media information"));
        }

        return success;
    }

    /**
     * The loader gets the emitter through ManifestLoadListener, which completes the stream when
     * loading ends.
     */
    private Observable<ManifestLoader> loadManifest(String videoUrl) {
        return Observable.create(emitter -> {
            ManifestLoader loader = new ManifestLoader(this.context, Uri.parse(videoUrl), this.dataSourceFactory);
            loader.load(new ManifestLoadListener(this, emitter, loader));
        });
    }

    /**
     * Downloads an offline license for the first format in the manifest and returns its key set
     * id. Along the way it stores the computed expiry and license duration and emits an update.
     * The offline helper is always released, and DRM session failures become -104. Without a valid
     * action token it throws -107.
     */
    private byte[] acquireLicense(AssetSpec assetSpec, ManifestLoader manifestLoader) throws DiceShieldError {
        ActionToken actionToken = assetSpec.getActionToken();
        if (actionToken != null && actionToken.checkIsValid()) {
            DashManifest drmVideoManifest = manifestLoader.getManifest();
            Format videoFormat = (Format) DashManifestHelper.getFormats(drmVideoManifest).get(0);
            OfflineLicenseHelper offlineLicenseHelper = null;

            byte[] keySetId;
            try {
                String userAgent = providerHelper.getUserAgent(this.context);
                DefaultHttpDataSource.Factory dataSourceFactory = (new DefaultHttpDataSource.Factory()).setUserAgent(userAgent);

                Map drmHeaders = new HashMap();
                if (!this.headers.isEmpty()) {
                    // Provider headers go in first and action-token parameters next, so a
                    // parameter with the same name replaces a provider header. X-DRM-INFO is put
                    // last and always wins.
                    drmHeaders.putAll(headers);
                }
                HashMap params = Utils.getParams(actionToken);
                LogInstrumentation.d(TAG, "Arguments: " + (params != null ? params.keySet() : null));
                if (params != null) {
                    drmHeaders.putAll(params);
                }
                List defaultKIds = DashManifestHelper.getDefaultKIds(drmVideoManifest);
                drmHeaders.put("X-DRM-INFO", Utils.createXDrmInfoHeader(Utils.getSystem(actionToken.getDrmScheme()), defaultKIds));
                dataSourceFactory.setDefaultRequestProperties(drmHeaders);
                offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(actionToken.getLicensingServerUrl(), dataSourceFactory, new DrmSessionEventListener.EventDispatcher());
                keySetId = offlineLicenseHelper.downloadLicense(videoFormat);
                Pair<Long, Long> licenseDurationInfo = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId);
                LogInstrumentation.d(TAG, "License duration = " + licenseDurationInfo);
                LogInstrumentation.d(TAG, "License keyId: " + keySetId);
                AssetData assetData = findDownload(assetSpec.getId());
                double currentProgress = 0.0;
                DownloadState state;
                Double progress;
                // The state reported with the new expiry comes from stored progress. No row gives
                // NOT_DOWNLOADED, 0.4 gives DOWNLOADING, and 1.0 gives DOWNLOADED. During an add
                // the row was just inserted at 0.0, so DOWNLOADING is reported.
                if (assetData != null) {
                    progress = assetData.getDownloadProgress();
                    currentProgress = progress;
                }
                progress = currentProgress;

                if (assetData == null) {
                    state = DownloadState.NOT_DOWNLOADED;
                } else if (currentProgress < 1.0) {
                    state = DownloadState.DOWNLOADING;
                } else {
                    state = DownloadState.DOWNLOADED;
                }

                Long expiryDate = providerHelper.calculateExpiryDate(assetData, licenseDurationInfo);
                if (expiryDate != null) {
                    // In Media3's pair the second element is the remaining playback duration in
                    // seconds. It is stored alongside the expiry date.
                    Long offlineLicenseDuration = licenseDurationInfo != null ? (Long) licenseDurationInfo.second : null;
                    this.database.updateLicenseExpiry(assetSpec.getId(), expiryDate, offlineLicenseDuration);
                    if (this.downloadUpdates != null) {
                        this.downloadUpdates.onNext(new DownloadUpdateInfo(assetSpec.getId(), progress, state, expiryDate));
                    }
                }
            } catch (DrmSession.DrmSessionException ex) {
                throw new DiceShieldError("-104", "Failed to download license", ex);
            } finally {
                if (offlineLicenseHelper != null) {
                    offlineLicenseHelper.release();
                }

            }

            return keySetId;
        } else {
            throw new DiceShieldError("-107", "Invalid or missing action token");
        }
    }

    /**
     * Fetches the playback description without the device-id header. A non-success status first
     * goes through the 401 check and otherwise returns null. It reads dash.url, dash.drm.url and
     * dash.drm.jwtToken, where missing keys read as empty strings. An empty video URL returns
     * null.
     */
    private MediaInfo fetchMediaInfo(String videoId, String playbackUrl, String token, String subtitlesFormat) throws IOException, JSONException {
        Request.Builder requestBuilder = newRequestBuilder(playbackUrl, token, false);
        Request request = OkHttp3Instrumentation.build(requestBuilder);
        Call httpCall = OkHttp3Instrumentation.newCall(httpClient, request);

        Response response = FirebasePerfOkHttpClient.execute(httpCall);

        try {
            if (!response.isSuccessful()) {
                checkUnauthorized(response, token);
                return null;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            JSONObject json = new JSONObject(body.string());
            JSONObject dash = json.optJSONObject("dash");
            if (dash == null) {
                return null;
            }
            String videoUrl = dash.optString("url");
            String licensingServerUrl = null;
            String licenseToken = null;
            JSONObject drmData = dash.optJSONObject("drm");
            if (drmData != null) {
                licensingServerUrl = drmData.optString("url");
                licenseToken = drmData.optString("jwtToken");
            }

            Map<String, String> subtitles = new ArrayMap<>();
            // Subtitles are collected only when a format was requested. Matching entries are keyed
            // by language, and a repeated language keeps the later URL. For example, format vtt
            // with entries (vtt, en, u1), (srt, en, u2) and (vtt, fr, u3) gives {en=u1, fr=u3}.
            if (!TextUtils.isEmpty(subtitlesFormat)) {
                JSONArray subtitleArray = dash.optJSONArray("subtitles");
                if (subtitleArray != null) {

                    for (int i = 0; i < subtitleArray.length(); ++i) {
                        JSONObject subtitleData = subtitleArray.getJSONObject(i);
                        if (subtitlesFormat.equals(subtitleData.optString("format"))) {
                            String language = subtitleData.optString("language");
                            String url = subtitleData.optString("url");
                            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(url)) {
                                subtitles.put(language, url);
                            }
                        }
                    }
                }
            }

            if (TextUtils.isEmpty(videoUrl)) {
                return null;
            }

            return new MediaInfo(videoId, videoUrl, licensingServerUrl, licenseToken, subtitles);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Builds base/api/v2/download/vod/<id>/<quality name>/<ISO3 language>?sessionId=<s>, adding
     * &downloadId=<d> when one is known. Values are inserted as-is without URL encoding. It
     * returns the playerUrlCallback value and the response's downloadId, or null when the callback
     * URL is empty or the body is missing.
     */
    private Pair<String, String> requestPlaybackUrl(String videoId, VideoQuality quality, Locale language, String token, String sessionId, String downloadId) throws IOException, JSONException {
        String videoUrl = String.format(Locale.US, "%s/api/v2/download/vod/%s/%s/%s?sessionId=%s", this.apiBaseUrl, videoId, quality.name(), language.getISO3Language(), sessionId);
        if (!TextUtils.isEmpty(downloadId)) {
            videoUrl = String.format(Locale.US, "%s&downloadId=%s", videoUrl, downloadId);
        }
        Request.Builder requestBuilder = newRequestBuilder(videoUrl, token, true);
        Request request = OkHttp3Instrumentation.build(requestBuilder);
        Call httpCall = OkHttp3Instrumentation.newCall(httpClient, request);

        Response response = FirebasePerfOkHttpClient.execute(httpCall);
        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    videoUrl = json.optString("playerUrlCallback");
                    String sessionID = json.optString("downloadId");
                    if (!TextUtils.isEmpty(videoUrl)) {
                        return new Pair<>(videoUrl, sessionID);
                    }
                }
            } else {
                // The 401 check runs before the conflict check. A 409 without a messages array
                // throws nothing, and the caller then reports "Can't load media playback Url."
                checkUnauthorized(response, token);
                throwOnConflict(response);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return null;
    }

    /**
     * On a 409 with a messages array, it reads the first message and the code.
     * VIDEO_DOWNLOAD_LIMIT and DEVICE_DOWNLOAD_LIMIT map to specific exceptions, and any other
     * code maps to the general conflict exception.
     */
    private void throwOnConflict(Response response) throws IOException, JSONException {
        if (response.code() == 409 && response.body() != null) {
            JSONObject json = new JSONObject(response.body().string());
            JSONArray messages = json.optJSONArray("messages");
            String conflictCode = json.optString("code");
            if (messages != null) {
                String message = messages.optString(0);
                if ("VIDEO_DOWNLOAD_LIMIT".equals(conflictCode)) {
                    throw new DownloadVideoConflictException(message);
                } else if ("DEVICE_DOWNLOAD_LIMIT".equals(conflictCode)) {
                    throw new DownloadDeviceConflictException(message);
                } else {
                    throw new DownloadConflictException(message);
                }
            }
        }

    }

    /**
     * Reads only the first accessLevels entry. A missing or empty array, a missing body or any
     * non-401 failure all give DENIED. A 401 throws instead.
     */
    private AccessCheckResponse.AccessLevel fetchAccessLevel(String videoId, String token) throws IOException, JSONException {
        String accessCheckUrl = String.format(Locale.US, "%s/api/v2/accesscheck?vodId=%s", this.apiBaseUrl, videoId);
        Request.Builder requestBuilder = newRequestBuilder(accessCheckUrl, token, false);
        Request request = OkHttp3Instrumentation.build(requestBuilder);
        Call httpCall = OkHttp3Instrumentation.newCall(this.httpClient, request);

        Response response = FirebasePerfOkHttpClient.execute(httpCall);
        try {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    JSONArray accessLevelArray = json.optJSONArray("accessLevels");
                    if (accessLevelArray != null) {
                        if (accessLevelArray.length() > 0) {
                            JSONObject accessLevelItem = accessLevelArray.getJSONObject(0);
                            return AccessCheckResponse.AccessLevel.fromString(accessLevelItem.optString("accessLevel"));
                        }
                    }
                    return AccessCheckResponse.AccessLevel.DENIED;
                }
            } else {
                checkUnauthorized(response, token);
            }
        } finally {
            if (response != null) {
                response.close();
            }
        }

        return AccessCheckResponse.AccessLevel.DENIED;
    }

    /**
     * Emits Ok when access is GRANTED and -108 for UNKNOWN or DENIED. It returns true only when
     * the token was valid and the check completed. After a 401 it returns false with nothing
     * emitted. After an IO or JSON error it returns false with -108 already emitted.
     */
    private boolean checkAccessAndEmit(AssetSpec assetSpec, ObservableEmitter emitter) {
        boolean valid = this.tokenValid;
        if (valid) {
            String token = this.token;

            try {
                AccessCheckResponse.AccessLevel accessLevel = this.fetchAccessLevel(assetSpec.getId(), token);
                switch (accessLevel) {
                    case GRANTED:
                        emitter.onNext(new Ok());
                        emitter.onComplete();
                        break;
                    case UNKNOWN:
                    case DENIED:
                        emitter.onError(new DiceShieldError("-108", "Item with id = " + assetSpec.getId() + " is unavailable"));
                }
            } catch (DiceUnauthorizedException ex) {
                valid = false;
                LogInstrumentation.d(TAG, "Error during access check", ex);
            } catch (IOException | JSONException ex) {
                valid = false;
                LogInstrumentation.d(TAG, "Error during access check", ex);
                emitter.onError(new DiceShieldError("-108", ex));
            }
        }

        return valid;
    }

    /**
     * Splits the rows into batches and checks each batch with one GET. All batches share one
     * offline license helper from useOfflineLicenseHelper. A non-401 network error skips that
     * batch. A 401 stops the loop and returns false, and batches already processed keep their
     * updates.
     */
    private boolean checkAccessBatch(List<AssetData> assets, String token) {
        List<List<AssetData>> dataBatches = this.providerHelper.splitDataForBatch(assets);

        return (Boolean) this.providerHelper.useOfflineLicenseHelper(this.context, helper -> {
            try {
                Iterator batchIterator = dataBatches.iterator();

                while (batchIterator.hasNext()) {
                    List<AssetData> dataBatch = (List) batchIterator.next();
                    String checkUrl = this.providerHelper.buildAccessCheckUrl(this.apiBaseUrl, dataBatch);
                    Request.Builder requestBuilder = newRequestBuilder(checkUrl, token, false);
                    Request request = OkHttp3Instrumentation.build(requestBuilder);
                    Call httpCall = OkHttp3Instrumentation.newCall(this.httpClient, request);

                    try {
                        Response response = FirebasePerfOkHttpClient.execute(httpCall);
                        try {
                            if (response.isSuccessful()) {
                                AccessCheckResponse accessCheckResponse = AccessCheckResponse.parse(response.body());
                                if (accessCheckResponse != null) {
                                    applyAccessItems(dataBatch, accessCheckResponse.getAccessCheckItems(), helper);
                                }
                            } else {
                                checkUnauthorized(response, token);
                            }
                        } catch (Throwable throwable) {
                            if (response != null) {
                                try {
                                    response.close();
                                } catch (Throwable throwable1) {
                                    throwable.addSuppressed(throwable1);
                                }
                            }
                            throw throwable;
                        }

                        response.close();
                    } catch (IOException ex) {
                        // other network errors skip the batch
                        if (ex instanceof DiceUnauthorizedException) {
                            throw (DiceUnauthorizedException) ex;
                        }
                    }
                }
            } catch (DiceUnauthorizedException ex) {
                return false;
            }
            return true;
        });
    }

    /**
     * Reconciles rows with the access response, updating both the store and the in-memory objects
     * so the returned list shows the changes. A row missing from the response loses its periods
     * and expires now. Changed period info is stored and expiry recomputed. Unchanged rows are
     * recomputed only when the backend gives no period info and the row has already expired.
     */
    private void applyAccessItems(List<AssetData> assets, List items, OfflineLicenseHelper droidDrmOfflineLicenseHelper) {
        for (AssetData asset : assets) {
            AccessCheckResponse.AccessCheckItem found = this.findAccessItem(items, asset.getId());
            if (found == null) {
                this.database.updatePeriods(asset.getId(), null, null, null, null);
                asset.setPeriodNoWatch(null);
                asset.setPeriodPartialWatch(null);
                asset.setPeriodCompleteWatch(null);
                asset.setRenewAllowed(null);
                // Expiry is kept in seconds. Setting it to now counts as expired from the next
                // second, because isExpired uses a strict comparison.
                long currentTime = System.currentTimeMillis() / 1000L;
                this.database.updateExpiryDate(asset.getId(), currentTime);
                asset.setExpiryDate(currentTime);
                continue;
            }

            if (!found.isPeriodInfoEquals(asset)) {
                this.database.updatePeriods(found.getVodId(), found.getPeriodNoWatch(), found.getPeriodPartialWatch(), found.getPeriodCompleteWatch(), found.getRenewAllowed());
                asset.setPeriodNoWatch(found.getPeriodNoWatch());
                asset.setPeriodPartialWatch(found.getPeriodPartialWatch());
                asset.setPeriodCompleteWatch(found.getPeriodCompleteWatch());
                asset.setRenewAllowed(found.getRenewAllowed());
                Long newExpiryDate = this.providerHelper.calculateExpiryDate(asset, droidDrmOfflineLicenseHelper);
                if (newExpiryDate != null) {
                    this.database.updateExpiryDate(asset.getId(), newExpiryDate);
                    asset.setExpiryDate(newExpiryDate);
                }
                continue;
            }

            if (found.hasNoPeriodInfo() && this.isExpired(asset)) {
                Long newExpiryDate = this.providerHelper.calculateExpiryDate(asset, droidDrmOfflineLicenseHelper);
                if (newExpiryDate != null) {
                    this.database.updateExpiryDate(asset.getId(), newExpiryDate);
                    asset.setExpiryDate(newExpiryDate);
                }
            }
        }
    }

    /**
     * A null expiry counts as expired. For example, with expiry 1000, now=1000 is not yet expired
     * and now=1001 is.
     */
    private boolean isExpired(AssetData asset) {
        Long expiryTime = asset.getExpiryDate();
        return expiryTime == null || System.currentTimeMillis() / 1000L > expiryTime;
    }

    /**
     * Returns the first item whose vodId equals the id, or null when none does.
     */
    private AccessCheckResponse.AccessCheckItem findAccessItem(List items, String id) {
        Iterator iterator = items.iterator();

        AccessCheckResponse.AccessCheckItem item;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            item = (AccessCheckResponse.AccessCheckItem) iterator.next();
        } while (!item.getVodId().equals(id));

        return item;
    }

    /**
     * Reloads the manifest through the license listener, then requires a valid action token (-107)
     * and a stored row (-100). It records the renew date, acquires a license and stores it in
     * Base64. DiceShieldError from acquireLicense leaves the create lambda, and RxJava turns it
     * into onError.
     */
    private Observable<Ok> downloadLicense(AssetSpec assetSpec) {
        return Observable.just("")
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap((v) -> Observable.<ManifestLoader>create((emitter) -> {
                            ManifestLoader loader = new ManifestLoader(this.context, this.parseUri(assetSpec.getUrl()), this.dataSourceFactory);
                            loader.load(new LicenseManifestLoadListener(this, emitter, loader));
                        }
                ))
                .flatMap((loader) -> Observable.<Ok>create((emitter) -> {
                    if (assetSpec.getActionToken() != null && assetSpec.getActionToken().checkIsValid()) {
                        if (this.findDownload(assetSpec.getId()) == null) {
                            emitter.onError(new DiceShieldError("-100", "Download with id = " + assetSpec.getId() + " does not exist"));
                        } else {
                            // The renew date is written before acquisition, so it is updated even
                            // when getting the license fails.
                            long lastRenewDate = System.currentTimeMillis() / 1000L;
                            database.updateLastRenewDate(assetSpec.getId(), Long.valueOf(lastRenewDate));
                            byte[] license = this.acquireLicense(assetSpec, loader);
                            if (license != null) {
                                String keyId = Base64.encodeToString(license, 0);
                                this.database.updateOfflineLicense(assetSpec.getId(), keyId);
                                emitter.onNext(new Ok());
                                emitter.onComplete();
                            } else {
                                emitter.onError(new DiceShieldError("-104", "Failed to download license for item id = " + assetSpec.getId()));
                            }
                        }
                    } else {
                        emitter.onError(new DiceShieldError("-107", "Invalid or missing action token"));
                    }
                }));
    }

    /**
     * Recomputes expiry with a temporary offline license helper and emits an update when a value
     * comes back. The state is DOWNLOADING below progress 1.0 and DOWNLOADED otherwise, never
     * NOT_DOWNLOADED.
     */
    private void refreshExpiry(AssetData data) {
        this.providerHelper.useOfflineLicenseHelper(this.context, (helper) -> {
            Long newExpiryDate = this.providerHelper.calculateExpiryDate(data, helper);
            if (newExpiryDate != null) {
                this.database.updateExpiryDate(data.getId(), newExpiryDate);
                if (this.downloadUpdates != null) {
                    DownloadState state = data.getDownloadProgress() < 1.0 ? DownloadState.DOWNLOADING : DownloadState.DOWNLOADED;
                    this.downloadUpdates.onNext(new DownloadUpdateInfo(data.getId(), data.getDownloadProgress(), state, newExpiryDate));
                }
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Images are required. The first failed image aborts the add as -105, and downloadAsset's
     * error handler then deletes what was saved.
     */
    private Map downloadFiles(String id, Map files) throws DiceShieldError {
        try {
            return this.downloadFilesChecked(id, files, true);
        } catch (IOException ex) {
            throw new DiceShieldError("-105", ex);
        }
    }

    /**
     * Subtitles are optional. With interruptOnFail false, a failed file is only logged inside
     * downloadFilesChecked.
     */
    private Map downloadSubtitles(String id, Map files) {
        try {
            return this.downloadFilesChecked(id, files, false);
        } catch (IOException ex) {
            LogInstrumentation.d(TAG, "Failed to download subtitle: ", ex);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Downloads each entry to its local path and maps key to local path. With interruptOnFail
     * false, a failed entry still gets its path in the map. A null input map gives an empty map.
     */
    private Map downloadFilesChecked(String id, Map files, boolean interruptOnFail) throws IOException {
        Map fileMap = new HashMap();
        if (files != null) {
            Iterator entryIterator = files.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Map.Entry entry = (Map.Entry) entryIterator.next();
                String uri = buildImagePath(this.context, id, (String) entry.getKey(), getFileExtension((String) entry.getValue()));
                try {
                    downloadToFile((String) entry.getValue(), new File(uri));
                } catch (IOException ex) {
                    LogInstrumentation.d(TAG, "Failed to download file: " + entry.getValue());
                    if (interruptOnFail) {
                        throw ex;
                    }
                }

                fileMap.put(entry.getKey(), uri);
            }
        }

        return fileMap;
    }

    /**
     * Plain GET without API or extra headers. It creates missing parent folders and streams the
     * body in 8192-byte reads, emitting after each. The finally block flushes and closes the file
     * and the source, ignoring close errors, then closes the response.
     */
    private void downloadToFile(String source, File file) throws IOException {
        Request.Builder requestBuilder = (new Request.Builder()).url(source);
        Request request = OkHttp3Instrumentation.build(requestBuilder);
        Call httpCall = OkHttp3Instrumentation.newCall(this.httpClient, request);
        Response response = null;
        BufferedSource input = null;
        BufferedSink output = null;

        try {
            response = FirebasePerfOkHttpClient.execute(httpCall);
            input = response.body().source();
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }

            output = Okio.buffer(Okio.sink(file));
            Buffer buffer = output.buffer();

            while (input.read(buffer, 8192) != -1L) {
                output.emit();
            }
        } finally {
            if (output != null) {
                try {
                    output.flush();
                    output.close();
                } catch (IOException ignored) {
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }

            if (response != null) {
                response.close();
            }

        }

    }

    /**
     * Deletes each path, then tries to delete the first file's folder. java.io.File deletes a
     * folder only if it is empty. Images and subtitles share one folder, so it goes only after the
     * second of the two delete calls in a removal.
     */
    private void deleteFiles(List files) {
        if (files != null && files.size() > 0) {
            Iterator fileIterator = files.iterator();

            while (fileIterator.hasNext()) {
                String file = (String) fileIterator.next();
                (new File(file)).delete();
            }

            (new File((String) files.get(0))).getParentFile().delete();
        }

    }

    /**
     * The map values are the local paths saved by downloadFilesChecked. The keys are ignored.
     */
    private void deleteMapFiles(Map fileMap) {
        if (fileMap != null) {
            List<String> files = new ArrayList(fileMap.values());
            this.deleteFiles(files);
        }

    }

    /**
     * Any 401 marks the token expired and throws. All other status codes return normally for the
     * caller to handle.
     */
    private void checkUnauthorized(Response response, String token) throws DiceUnauthorizedException {
        if (response.code() == 401) {
            this.notifyTokenExpired(token);
            throw new DiceUnauthorizedException("Token expired.");
        }
    }

    /**
     * Every API request carries Authorization, Realm, x-api-key and User-Agent. X-Device-Id is
     * added only when asked for, as in the playback URL and tracking calls. Extra headers are
     * appended, so a name already set adds a second value rather than replacing the first.
     */
    private Request.Builder newRequestBuilder(String uri, String token, boolean addDeviceId) {
        Request.Builder requestBuilder = (new Request.Builder()).url(uri).addHeader("Authorization", Utils.getAuthorisation(token)).addHeader("Realm", this.realm).addHeader("x-api-key", this.apiKey).addHeader("User-Agent", providerHelper.getUserAgent(context));
        if (addDeviceId && !TextUtils.isEmpty(this.deviceId)) {
            requestBuilder.addHeader("X-Device-Id", this.deviceId);
        }

        if (!this.headers.isEmpty()) {
            Iterator headerIterator = this.headers.keySet().iterator();

            while (headerIterator.hasNext()) {
                Object name = headerIterator.next();
                String value = this.headers.get(name);
                if (value != null) {
                    requestBuilder.addHeader((String) name, value);
                }
            }
        }

        return requestBuilder;
    }

    /**
     * Returns the stored session id for a video, or makes and stores a new one when none exists or
     * renew is true. For example, addDownload("v1") stores s1, and the later DOWNLOADED event for
     * v1 reuses s1.
     */
    private String getOrCreateRequestId(String videoId, boolean renew) {
        String requestId;
        synchronized (this.requestIds) {
            requestId = this.requestIds.get(videoId);
            if (renew || requestId == null) {
                requestId = generateRequestId();
                this.requestIds.put(videoId, requestId);
            }
        }

        return requestId;
    }

    private void clearRequestIds() {
        synchronized (this.requestIds) {
            this.requestIds.clear();
        }

    }

    /**
     * Invalidates the token and fails every parked access check, renewal and media-info request
     * with -110. Request ids are cleared once the renewal and media-info pass completes. Queue
     * entries are removed by each request's own doFinally, and the log queue is kept.
     */
    @Override
    public void reset() {
        setToken(null, null);
        DiceShieldError err = new DiceShieldError("-110", "The operation has been canceled.");
        Observable.fromIterable(accessCheckQueue.values())
                .observeOn(scheduler)
                .filter(elem -> !elem.emitter.isDisposed())
                .doOnNext(elem -> elem.emitter.onError(err))
                .doOnError(throwable -> LogInstrumentation.d(TAG, "Error during access check queue restore", throwable))
                .onErrorComplete()
                .subscribe();

        Observable.just("")
                .observeOn(scheduler)
                .flatMap(v -> Observable.fromIterable(renewQueue.values())
                        .concatWith(Observable.fromIterable(mediaInfoQueue.values()))
                        .filter(elem -> !elem.emitter.isDisposed())
                        .map(elem -> elem.emitter)
                        .doOnNext(emitter -> emitter.onError(err))
                )
                .doOnComplete(this::clearRequestIds)
                .subscribe((elem) -> {
                }, throwable -> LogInstrumentation.d(TAG, "Error during queue restore", throwable));

    }

    /**
     * Posts {"action", "sessionId"} to base/api/v2/download/track/<downloadId> and returns a
     * result instead of throwing. Every exception, including a 401, is caught into the result's
     * error. With tokenValid false no request is sent and the error is null, so callers that check
     * the error type neither queue the event nor recognise the cause.
     */
    private LogResult logDownloadEvent(String token, String downloadId, String sessionId, LogQueueItem.DownloadAction action) {
        boolean success = this.tokenValid;
        Throwable error = null;
        if (success) {
            JSONObject body = new JSONObject();

            try {
                body.put("action", action.name());
                body.put("sessionId", sessionId);
                String logUrl = String.format(Locale.US, "%s/api/v2/download/track/%s", this.apiBaseUrl, downloadId);
                Request.Builder requestBuilder = newRequestBuilder(logUrl, token, true);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObjectInstrumentation.toString(body));
                requestBuilder = requestBuilder.post(requestBody);
                Request request = OkHttp3Instrumentation.build(requestBuilder);
                Call httpCall = OkHttp3Instrumentation.newCall(httpClient, request);
                Response response = FirebasePerfOkHttpClient.execute(httpCall);
                try {
                    if (!response.isSuccessful()) {
                        LogInstrumentation.d(TAG, "Can't log download: action = " + action.name() + ", downloadId = " + downloadId + ", sessionId = " + sessionId);
                        checkUnauthorized(response, token);
                        throw new DiceShieldError("-1", "Logging response is not successful.");
                    }
                } finally {
                    if (response != null) {
                        response.close();
                    }
                }
            } catch (Exception ex) {
                error = ex;
                success = false;
                LogInstrumentation.e(TAG, "Exception during logging download request", ex);
            }
        }

        return new LogResult(success, error);
    }

    /**
     * Pending renewal. setToken replays it by running the access check again with the stored spec.
     */
    private static class PendingLicense extends PendingRequest {

        final AssetSpec assetSpec;

        PendingLicense(AssetSpec assetSpec, ObservableEmitter emitter) {
            super(emitter);
            this.assetSpec = assetSpec;
        }
    }

    /**
     * Pending media-info request. It keeps every argument so setToken can repeat the call
     * unchanged, including the session id and backend download id.
     */
    private static class PendingMediaInfo extends PendingRequest {

        final String videoId;
        final VideoQuality quality;
        final Locale locale;
        final String subtitleFormat;
        final String sessionId;
        final String downloadId;

        PendingMediaInfo(String videoId, VideoQuality quality, Locale locale, String subtitleFormat, String sessionId, String downloadId, ObservableEmitter emitter) {
            super(emitter);
            this.videoId = videoId;
            this.quality = quality;
            this.locale = locale;
            this.subtitleFormat = subtitleFormat;
            this.sessionId = sessionId;
            this.downloadId = downloadId;
        }
    }

    /**
     * Pending access check. It keeps the rows so setToken can recheck them and emit the same list.
     */
    private static class PendingAccessCheck extends PendingRequest {

        final List assets;

        PendingAccessCheck(List assets, ObservableEmitter emitter) {
            super(emitter);
            this.assets = assets;
        }
    }

    /**
     * Base for parked requests. The emitter is the one created by the original caller's
     * Observable, so replayed results reach that subscriber.
     */
    private abstract static class PendingRequest {

        final ObservableEmitter emitter;

        PendingRequest(ObservableEmitter emitter) {
            this.emitter = emitter;
        }
    }

    /**
     * Outcome of a tracking call. On failure, error may be null when no request was sent.
     */
    private static class LogResult {
        final boolean succeeded;
        final Throwable error;

        public LogResult(boolean succeeded, Throwable error) {
            this.succeeded = succeeded;
            this.error = error;
        }

        /**
         * Returns "Unknown" when no exception was recorded, which is the case when the token was
         * invalid.
         */
        public String getErrorMessage() {
            if (error != null) {
                return error.getMessage();
            }
            return "Unknown";
        }
    }
}
