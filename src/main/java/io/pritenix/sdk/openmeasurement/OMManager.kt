/*
 * Sets up Open Measurement ad sessions for native video ads and turns the SDK's ad tracking events
 * into calls on the shared OMSessionManager. init must run first: it activates OMID and stores the
 * context, and without it initialiseSession logs an error and builds nothing. initialiseSession
 * builds a partner, then a native session context carrying the OMID service script and the ad's
 * verification scripts, then a video session, and hands that session and the ad view to
 * OMSessionManager. handleAdEvent dispatches each OmEvent. A Loaded event runs the caller's
 * callback before the session is started, so a session created in that callback is the one
 * started.
 */
package io.pritenix.sdk.openmeasurement

import android.content.Context

import com.iab.omid.library.datazoomio.Omid
import com.iab.omid.library.datazoomio.adsession.AdSession
import com.iab.omid.library.datazoomio.adsession.AdSessionConfiguration
import com.iab.omid.library.datazoomio.adsession.AdSessionContext
import com.iab.omid.library.datazoomio.adsession.CreativeType
import com.iab.omid.library.datazoomio.adsession.ImpressionType
import com.iab.omid.library.datazoomio.adsession.Owner
import com.iab.omid.library.datazoomio.adsession.Partner
import com.iab.omid.library.datazoomio.adsession.VerificationScriptResource
import com.newrelic.agent.android.instrumentation.LogInstrumentation

import io.pritenix.sdk.openmeasurement.util.OmidJsLoader

object OMManager {

    /**
     * Set only by init; while it is null, initialiseSession returns without creating a session.
     */
    private var context: Context? = null


    fun init(applicationContext: Context) {
        LogInstrumentation.v(OMManager::class.java.simpleName, "OM is ready to be used")
        Omid.activate(applicationContext)
        this.context = applicationContext
        Omid.isActive()
        updateLastActivity()
    }

    private fun createPartner(vendor: OmVendor): Partner {
        return Partner.createPartner(vendor.name, vendor.version)
    }

    private fun createAdSessionContext(partner: Partner, serviceContent: String, verificationScriptResources: List<VerificationScriptResource>, contentUrl: String, customReferenceData: String): AdSessionContext? {
        return AdSessionContext.createNativeAdSessionContext(partner, serviceContent, verificationScriptResources, contentUrl, customReferenceData)
    }

    fun createAdSession(adContext: AdSessionContext): AdSession {
        // Impression and media events are both owned natively, so this code must fire them itself
        // through OMSessionManager; the final false leaves verification scripts not isolated.
        val config = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.VIEWABLE, Owner.NATIVE, Owner.NATIVE, false)
        return AdSession.createAdSession(config, adContext)
    }

    fun initialiseSession(payload: OmSessionPayload) {
        if (context == null) {
            LogInstrumentation.e("OmManager", "Context is missing, session not created")
            return
        }
        val verificationScripts = payload.ad.adVerifications.toVerificationScriptResource()
        // The OMID service script is loaded through the stored context and passed below as the
        // session's service content.
        val omidJs = OmidJsLoader.getOmidJs(context!!)
        val createPartner = createPartner(payload.vendor)
        // The ad's adId is passed as the custom reference data, and the payload's contentUrl as
        // the content URL.
        val createAdSessionContext = createAdSessionContext(createPartner, omidJs, verificationScripts, payload.contentUrl, payload.ad.adId)
        // If the context factory returned null, the !! throws a NullPointerException here and no
        // session is handed on.
        val session = createAdSession(createAdSessionContext!!)
        // OMSessionManager keeps only one session, so this replaces whatever session it held
        // before.
        OMSessionManager.setSession(session, payload.adView)
    }

    fun handleAdEvent(adTrackingEvent: OmEvent, onInitialiseSession: () -> Unit) {
        when (adTrackingEvent) {
            is OmEvent.Loaded -> {
                // The callback runs before startSession, because startSession does nothing while
                // OMSessionManager has no session.
                onInitialiseSession()
                OMSessionManager.startSession()
                OMSessionManager.fireLoaded(adTrackingEvent.vastProperties)
            }
            is OmEvent.Impression -> {
                OMSessionManager.fireImpression()
            }
            is OmEvent.Complete -> {
                OMSessionManager.complete()
            }
            is OmEvent.FirstQuartile -> {
                OMSessionManager.firstQuartile()
            }
            is OmEvent.MidPoint -> {
                OMSessionManager.midpoint()
            }
            is OmEvent.Start -> {
                OMSessionManager.adStart(adTrackingEvent.duration, adTrackingEvent.volume)
            }
            is OmEvent.ThirdQuartile -> {
                OMSessionManager.thirdQuartile()
            }
            is OmEvent.Pause -> {
                OMSessionManager.pause()
                // Pause, Resume, ClickThrough and Skip also refresh OMID's last-activity time; the
                // playback milestones above do not.
                updateLastActivity()
            }
            is OmEvent.Resume -> {
                OMSessionManager.resume()
                updateLastActivity()
            }
            is OmEvent.ClickThrough -> {
                OMSessionManager.clickThrough()
                updateLastActivity()
            }
            is OmEvent.Skip -> {
                OMSessionManager.skipped()
                updateLastActivity()
            }
        }
    }

    fun onSessionEnd() {
        // This clears OMSessionManager's session and ad events, so impression and loaded calls are
        // ignored until a new session is set.
        OMSessionManager.finishSession()
    }

    private fun updateLastActivity() {
        Omid.updateLastActivity()
    }
}
