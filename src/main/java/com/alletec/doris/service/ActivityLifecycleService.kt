/*
 * Tracks whether the one Activity behind the given context is in the foreground, and forwards that
 * Activity's start, resume, pause and stop callbacks to registered listeners. Callbacks are
 * registered on the Application, so they arrive for every activity and are filtered to the host.
 * Destroying the host, or calling release, unregisters them and drops all listeners.
 */
package com.alletec.doris.service

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

open class ActivityLifecycleService(context: Context) {

    private val hostActivity: Activity? = getActivity(context)
    private val application = context.applicationContext as? Application
    private val eventListeners = CopyOnWriteArrayList<EventListener>()

    /**
     * Starts as FOREGROUND and changes only when the host starts or stops.
     */
    var hostState = HostState.FOREGROUND
        private set

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            if (activity == hostActivity) {
                hostState = HostState.FOREGROUND
                // Iterates over a copy, so listeners added or removed during a callback do not
                // change who is notified in this pass.
                eventListeners.toList().forEach { it.onActivityStarted() }
            }
        }

        override fun onActivityResumed(activity: Activity) {
            if (activity == hostActivity) {
                eventListeners.toList().forEach { it.onActivityResumed() }
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity == hostActivity) {
                eventListeners.toList().forEach { it.onActivityPaused() }
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity == hostActivity) {
                hostState = HostState.BACKGROUND
                eventListeners.toList().forEach { it.onActivityStopped() }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {
            // Only the host's destruction releases the service, because the callbacks also arrive
            // for other activities.
            if (activity != hostActivity) return
            release()
        }
    }

    init {
        // If no Activity is found behind the context, nothing is registered and hostState stays
        // FOREGROUND.
        if (hostActivity != null && application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        }
    }

    fun addEventListener(eventListener: EventListener) {
        // Adding the same listener twice still notifies it only once per event.
        eventListeners.addIfAbsent(eventListener)
    }

    fun removeEventListener(eventListener: EventListener) {
        eventListeners.remove(eventListener)
    }

    fun release() {
        application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        eventListeners.clear()
    }

    /**
     * Unwraps the baseContext chain until an Activity is found, and returns null when it reaches a
     * context that is neither an Activity nor a wrapper.
     */
    private fun getActivity(context: Context): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> getActivity(context.baseContext)
        else -> null
    }

    companion object {
        fun ActivityLifecycleService?.isInForeground(): Boolean {
            // A null receiver counts as foreground, because null is not BACKGROUND.
            return this?.hostState != HostState.BACKGROUND
        }
    }

    enum class HostState { FOREGROUND, BACKGROUND }

    interface EventListener {
        fun onActivityStarted() {}
        fun onActivityResumed() {}
        fun onActivityPaused() {}
        fun onActivityStopped() {}
    }
}
