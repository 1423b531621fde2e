/*
 * Wraps the PAL nonce loader and nonce manager behind the PalSdkService facade, running their
 * calls on one dedicated handler thread so that fields are read and written in posting order.
 * start creates the loader, and each ad request then loads a nonce manager whose nonce is emitted.
 * That manager is held as pending until playback starts. onPlaybackStart makes it the active
 * manager, which receives click, touch and end events until onPlaybackEnd clears it, and release
 * stops the thread and drops all state.
 */
package com.alletec.doris.common.ad.pal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;

import com.google.ads.interactivemedia.pal.ConsentSettings;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of {@link PalSdkService} for PAL SDK facade.
 */
public class PalSdkServiceImpl implements PalSdkService {

    protected String TAG = PalSdkServiceImpl.class.getSimpleName();

    /**
     * Active manager for the ad now playing; set by onPlaybackStart and cleared by onPlaybackEnd
     * or release.
     */
    private NonceManager nonceManager = null;

    /**
     * Manager from the latest successful nonce load, waiting for onPlaybackStart to make it
     * active.
     */
    private NonceManager pendingNonceManager = null;

    private NonceLoader nonceLoader;

    private ConsentSettings consentSettings;

    private final Context context;
    private final HandlerThread nonceThread;
    private final Handler handler;

    public PalSdkServiceImpl(Context context) {
        this.context = context;

        // One looper thread serialises all SDK work; it lives until release quits it.
        nonceThread = new HandlerThread("PAL-NONCE-THREAD");
        nonceThread.start();
        handler = new Handler(nonceThread.getLooper());
    }

    @Override
    public void start() {
        // An existing loader is released at once on the caller's thread, while its replacement is
        // only created later, when the posted task runs on the nonce thread.
        if (nonceLoader != null) {
            nonceLoader.release();
        }
        handler.post(() -> {
            LogInstrumentation.d(TAG, "Start PAL service");
            consentSettings = ConsentSettings.builder()
                    .build();
            nonceLoader = new NonceLoader(context, consentSettings);
        });
    }

    @Override
    public Observable<String> generateNonceForAdRequest(PalSdkData palSdkData) {
        // Nothing runs until subscription; each subscriber posts its own load, and the emitter
        // gets one nonce then completion, or an error.
        return Observable.create(emitter ->
                handler.post(() -> {
                    // Clearing first means a failed or still-running load leaves no manager from
                    // an earlier request for onPlaybackStart to promote.
                    pendingNonceManager = null;
                    if (nonceLoader == null) {
                        IllegalStateException exception = new IllegalStateException("PAL Sdk service is not started.");
                        LogInstrumentation.e(TAG, "Generate PAL nonce fail", exception);
                        emitter.onError(exception);
                        return;
                    }
                    Set<Integer> set = new HashSet<>();
                    // Duplicates collapse in the set, so {3, 7, 3} gives {3, 7}; a null or empty
                    // array falls back to the single default value.
                    int supportedApiFrameworksCount = palSdkData.supportedApiFrameworks == null ? 0 : palSdkData.supportedApiFrameworks.length;
                    if (supportedApiFrameworksCount > 0) {
                        for (int i = 0; i < supportedApiFrameworksCount; i++) {
                            set.add(palSdkData.supportedApiFrameworks[i]);
                        }
                    } else {
                        set.add(2); // default API framework when none is given
                    }
                    NonceRequest.Builder builder = createNonceRequestBuilder()
                            .descriptionURL(palSdkData.descriptionUrl)
                            .iconsSupported(palSdkData.iconsSupported)
                            .omidPartnerName(palSdkData.omidPartnerName)
                            .omidPartnerVersion(palSdkData.omidPartnerVersion)
                            .playerType(palSdkData.playerType)
                            .playerVersion(palSdkData.playerVersion)
                            .ppid(palSdkData.ppid)
                            .sessionId(palSdkData.sessionId)
                            .supportedApiFrameworks(set)
                            .willAdAutoPlay(palSdkData.willAdAutoPlay)
                            .willAdPlayMuted(palSdkData.willAdPlayMuted)
                            .continuousPlayback(palSdkData.continuousPlayback);
                    // Dimensions are sent only as a pair: width 1280 with height 0 sets neither.
                    if (palSdkData.videoPlayerHeight > 0 && palSdkData.videoPlayerWidth > 0) {
                        builder.videoPlayerHeight(palSdkData.videoPlayerHeight)
                                .videoPlayerWidth(palSdkData.videoPlayerWidth);
                    }
                    // A limit of zero or less leaves the SDK default in place.
                    if (palSdkData.nonceLengthLimit > 0) {
                        builder.nonceLengthLimit(palSdkData.nonceLengthLimit);
                    }
                    nonceLoader.loadNonceManager(builder.build())
                            .addOnSuccessListener(pendingNonceManager -> {
                                this.pendingNonceManager = pendingNonceManager;
                                String nonce = pendingNonceManager.getNonce();
                                LogInstrumentation.d(TAG, "Generate PAL nonce, success");
                                emitter.onNext(nonce);
                                emitter.onComplete();
                            })
                            .addOnFailureListener(e -> {
                                LogInstrumentation.e(TAG, "Generate PAL nonce fail", e);
                                emitter.onError(e);
                            });
                })
        );
    }

    @Override
    public void onPlaybackStart() {
        handler.post(() -> {
            // A null pending manager is promoted too, which clears any active manager so later
            // click, touch and end events are dropped.
            NonceManager pendingNonceManager = this.pendingNonceManager;
            nonceManager = pendingNonceManager;
            if (pendingNonceManager != null) {
                pendingNonceManager.sendPlaybackStart();
                LogInstrumentation.d(TAG, "Send playback start event");
            }
        });
    }

    @Override
    public void onPlaybackEnd() {
        handler.post(() -> {
            NonceManager nonceManager = this.nonceManager;
            if (nonceManager != null) {
                nonceManager.sendPlaybackEnd();
                // Clearing after the end event means a second onPlaybackEnd sends nothing.
                this.nonceManager = null;
                LogInstrumentation.d(TAG, "Send playback end event");
            }
        });
    }

    @Override
    public void onAdClick() {
        handler.post(() -> {
            NonceManager nonceManager = this.nonceManager;
            if (nonceManager != null) {
                nonceManager.sendAdClick();
                LogInstrumentation.d(TAG, "Send ad click event");
            }
        });
    }

    @Override
    public void onVideoViewTouch(MotionEvent event) {
        handler.post(() -> {
            NonceManager nonceManager = this.nonceManager;
            if (nonceManager != null) {
                // The event object is read later on the nonce thread, not at the time
                // onVideoViewTouch is called.
                nonceManager.sendAdTouch(event);
                LogInstrumentation.d(TAG, "Send video view touch event");
            }
        });
    }

    @Override
    public void release() {
        // Queued tasks are dropped before the looper quits, and the fields are then cleared on the
        // caller's thread rather than the nonce thread.
        handler.removeCallbacksAndMessages(null);
        nonceThread.quitSafely();
        nonceManager = null;
        pendingNonceManager = null;
        if (nonceLoader != null) {
            nonceLoader.release();
            nonceLoader = null;
        }
    }

    /**
     * Subclasses may override this to supply the starting builder; generateNonceForAdRequest sets
     * its request fields on top of it.
     */
    protected NonceRequest.Builder createNonceRequestBuilder() {
        return NonceRequest.builder();
    }
}
