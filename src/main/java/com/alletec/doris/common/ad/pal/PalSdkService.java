/*
 * Defines the facade that produces PAL nonces for ad requests and reports playback, click and
 * touch events to the SDK. Its factory picks the implementation by device type: on TV devices it
 * loads the implementation by reflection from a class name, and elsewhere it builds the shared
 * implementation directly.
 */
package com.alletec.doris.common.ad.pal;

import android.content.Context;
import android.view.MotionEvent;

import com.alletec.doris.utils.ContextExKt;
import com.newrelic.agent.android.instrumentation.LogInstrumentation;

import io.reactivex.rxjava3.core.Observable;

/**
 * Abstraction of service (facade) for PAL SDK implementation.
 **/
public interface PalSdkService {
    String TAG = PalSdkService.class.getSimpleName();

    Observable<String> generateNonceForAdRequest(PalSdkData palSdkData);

    void start();

    void onPlaybackStart();

    void onPlaybackEnd();

    void onAdClick();

    void onVideoViewTouch(MotionEvent event);

    void release();

    class Factory {
        public static PalSdkService createService(Context context) {
            if (ContextExKt.isTv(context)) {
                return createTvService("com.alletec.doris.tv.pal.PalSdkTvServiceImpl", context);
            } else {
                return new PalSdkServiceImpl(context);
            }
        }

        private static PalSdkService createTvService(String serviceFullClassName, Context context) {
            try {
                // The named class must implement PalSdkService and have a public constructor
                // taking a Context. Any failure, including a missing class, is logged as a warning
                // and yields null, so createService can return null.
                return Class.forName(serviceFullClassName)
                        .asSubclass(PalSdkService.class)
                        .getConstructor(Context.class)
                        .newInstance(context);
            } catch (Exception e) {
                LogInstrumentation.w(TAG, "Create PAL tv service fail", e);
                return null;
            }
        }
    }
}
