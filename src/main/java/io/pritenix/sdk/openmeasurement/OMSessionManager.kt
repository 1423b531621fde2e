/*
 * Holds the single active OMID ad session and its AdEvents and MediaEvents as shared singleton
 * state, and forwards each tracking call to them. setSession must run first: it stores the
 * session, creates both event objects and registers the ad view. Ad event calls do nothing while
 * adEvents is null. Media event calls first rebuild MediaEvents from the stored session when it is
 * null. Failures to create either event object are logged and rethrown to the caller.
 */
package io.pritenix.sdk.openmeasurement

import android.view.View

import com.iab.omid.library.datazoomio.adsession.AdEvents
import com.iab.omid.library.datazoomio.adsession.AdSession
import com.iab.omid.library.datazoomio.adsession.media.InteractionType
import com.iab.omid.library.datazoomio.adsession.media.MediaEvents
import com.newrelic.agent.android.instrumentation.LogInstrumentation

object OMSessionManager {
    private var session: AdSession? = null
    private var adEvents: AdEvents? = null
    private var mediaEvents: MediaEvents? = null

    fun setSession(adSession: AdSession, view: View) {
        session = adSession
        // Logs the session id, or fallback text when the id is null.
        LogInstrumentation.v(OMSessionManager::class.java.simpleName, adSession.adSessionId ?: "Session is id is null")
        // Media events are created before ad events; if that creation throws, the session stays
        // stored, but ad events are not created and the view is not registered.
        initMediaEvents()
        initAdEvents()
        // The view is registered only after both event objects exist.
        session?.registerAdView(view)
    }

    private fun initAdEvents() {
        adEvents = try {
            val events = AdEvents.createAdEvents(session)
            LogInstrumentation.v(OMSessionManager::class.java.simpleName, "Ad events created")
            events
        } catch (e: Exception) {
            LogInstrumentation.e(OMSessionManager::class.java.simpleName, "Unable to create ad events")
            // The exception is rethrown, so the assignment is skipped and adEvents keeps its
            // earlier value.
            throw e
        }
    }

    fun startSession() {
        session?.start()
    }

    fun fireImpression() {
        adEvents?.impressionOccurred()
    }

    fun fireLoaded(vastProperties: OMVastProperties) {
        // The wrapper is converted to OMID's VastProperties; nothing is sent when adEvents is
        // null.
        adEvents?.loaded(vastProperties.toVastProperties())
    }

    fun firstQuartile() {
        // The same lazy rebuild guards every media call below; it uses the session stored now, and
        // a creation failure propagates out of the call.
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.firstQuartile()
    }

    fun midpoint() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.midpoint()
    }

    fun adStart(duration: Float, volume: Float) {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.start(duration, volume)
    }

    fun thirdQuartile() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.thirdQuartile()
    }

    fun complete() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.complete()
    }

    fun pause() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.pause()
    }

    fun resume() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.resume()
    }

    fun clickThrough() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        // A click-through is reported as a user interaction of type CLICK.
        mediaEvents?.adUserInteraction(InteractionType.CLICK)
    }

    fun bufferStart() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.bufferStart()
    }

    fun bufferFinish() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.bufferFinish()
    }

    fun skipped() {
        if (mediaEvents == null) {
            initMediaEvents()
        }
        mediaEvents?.skipped()
    }

    fun finishSession() {
        // The session and the ad events are cleared, as ad events on a finished session throw.
        // Media events on it are ignored, so they stay until the next setSession.
        session?.finish()
        session = null
        adEvents = null
    }

    private fun initMediaEvents() {
        mediaEvents = try {
            // Built from the currently stored session.
            val events = MediaEvents.createMediaEvents(session)
            LogInstrumentation.v(OMSessionManager::class.java.simpleName, "Media events created")
            events
        } catch (e: Exception) {
            LogInstrumentation.e(OMSessionManager::class.java.simpleName, "Unable to create media events")
            throw e
        }
    }
}
