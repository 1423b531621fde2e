/*
 * Sends named direct events from a native view to JavaScript, addressed by the id given to
 * setViewId. Events go through the current React context's RCTEventEmitter, and getEvents supplies
 * the event names for registration.
 */
package com.telrorix.video.chromecast

import android.content.Context
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

class RNCastButtonEventEmitter(private val context: Context) {
    /**
     * This stays -1 until setViewId is called.
     */
    private var viewId = -1

    fun setViewId(viewId: Int) {
        this.viewId = viewId
    }

    fun onPressed() {
        emitEvent(Event.ON_PRESSED)
    }

    /**
     * Each step uses ?., so the event is dropped if the application is not a ReactApplication or
     * no React context is running.
     */
    private fun emitEvent(event: Event, eventPayload: WritableMap? = null) {
        (context.applicationContext as? ReactApplication)
            ?.reactNativeHost
            ?.reactInstanceManager
            ?.currentReactContext
            ?.getJSModule(RCTEventEmitter::class.java)
            ?.receiveEvent(viewId, event.eventName, eventPayload)
    }

    private enum class Event(val eventName: String) {
        ON_PRESSED("onPressed")
    }

    companion object {
        /**
         * Built once from the enum, so any new Event entry is added to the registered names.
         */
        private val Events = Event.values().map { it.eventName }.toTypedArray()
        fun getEvents(): Array<String> {
            return Events
        }
    }
}
