/*
 * Turns Android activity lifecycle callbacks into an AndroidX Lifecycle for the activity that
 * currently hosts a React Native themed context. start registers one callbacks object on the
 * Application, which is found through the current activity or else the application context. Each
 * callback forwards its matching event to the registry only when the reporting activity equals
 * context.currentActivity at that moment. stop and release unregister that same object, and
 * observers get no events before start.
 */
package com.telrorix.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.facebook.react.uimanager.ThemedReactContext

class AppLifecycleOwner(private val context: ThemedReactContext) : LifecycleOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * We want to listen to any activity life cycles and propagate them to the LifecycleRegistry
     */
    private val activityLifecycleListener = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // The activity is compared with currentActivity at callback time, so callbacks from
            // any other activity in the app are ignored.
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            }
        }

        override fun onActivityStarted(activity: Activity) {
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
            }
        }

        // Saving instance state has no Lifecycle event, so nothing is forwarded here.
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // ON_DESTROY moves the registry to DESTROYED, but the listener stays registered until
            // stop is called.
            if (activity == context.currentActivity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            }
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * User must start this lifecycle owner to listen and propagate the lifecycle events from the application
     */
    fun start() {
        // If no Application can be found, nothing is registered and the lifecycle stays in its
        // initial state.
        getApplication(context)?.registerActivityLifecycleCallbacks(activityLifecycleListener)
    }

    /**
     * User must stop this lifecycle owner
     */
    fun stop() {
        getApplication(context)?.unregisterActivityLifecycleCallbacks(activityLifecycleListener)
    }

    /**
     * Releases the LifecycleRegistry by
     * 1. Unregistering to all activity life cycle
     */
    fun release() {
        stop()
    }

    /**
     * Uses the current activity's application first and falls back to casting applicationContext,
     * returning null when neither gives an Application.
     */
    private fun getApplication(reactContext: ThemedReactContext): Application? {
        return reactContext.currentActivity?.application
                ?: reactContext.applicationContext as? Application
    }
}
