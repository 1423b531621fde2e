package com.alletec.doris.ext.interactive.brightline

import android.content.Context
import android.view.ViewGroup
import com.brightline.blsdk.BLCore.BLCore
import com.brightline.blsdk.BLCore.BLCoreEventListener
import com.brightline.blsdk.BLUtil.BLUtil
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.interactive.InteractiveAdCreative
import com.alletec.doris.common.ad.interactive.InteractiveAdRenderer
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.lang.ref.WeakReference

/**
 * [InteractiveAdRenderer] for Brightline interactive creatives (`apiFramework="brightline"`),
 * backed by the Brightline SDK.
 *
 * [BLCore] is a process-global singleton, so the framework is initialised once per process (see
 * [frameworkInitialized]) and the most recently initialised instance is the `activeRenderer` whose
 * show state the [BLCoreEventListener] clears. SDK errors are only logged.
 *
 * [supports] only claims `brightline`, so other renderers keep handling every other `apiFramework`.
 */
class BrightlineInteractiveAdRenderer : InteractiveAdRenderer {

    /**
     * Held weakly so the renderer does not keep the view alive; once the view is collected, show
     * logs and returns.
     */
    private var adContainer: WeakReference<ViewGroup>? = null

    // Set on show so updateAdTime and hideAd only reach the SDK while an ad was requested; cleared on
    // hide and when the SDK reports the ad destroyed or unavailable.
    @Volatile
    private var showRequested: Boolean = false

    override fun supports(apiFramework: String): Boolean = API_FRAMEWORK.equals(apiFramework, ignoreCase = true)

    override fun init(context: Context, adContainer: ViewGroup, adGlobalSettings: AdGlobalSettings?) {
        this.adContainer = WeakReference(adContainer)
        // Set before the one-time guard, so an instance created after the SDK is already
        // initialised still has its show state cleared by the listener.
        activeRenderer = this
        if (frameworkInitialized) return
        // Set before calling the SDK; only BLInitializeFailed resets it, after which the next init
        // retries.
        frameworkInitialized = true
        val configUrl = CONFIG_URL_BASE + adGlobalSettings?.brightlineConfigId
        BLCore.sharedManager().initFramework(
            configUrl,
            ANALYTICS_URL,
            EventListener,
            WeakReference(context.applicationContext),
        )
    }

    override fun show(creative: InteractiveAdCreative) {
        val container = adContainer?.get()
        if (container == null) {
            LogInstrumentation.e(TAG, "ignore show, no ad container")
            return
        }

        val adDefinitionJson = buildAdDefinition(creative)
        // Set before the SDK call, so a BLAdUnavailable or BLAdDestroyed reported during the call
        // clears it rather than being overwritten.
        showRequested = true
        BLCore.sharedManager().showAdWithDefinition(WeakReference(container), adDefinitionJson)
    }

    override fun updateAdTime(positionSec: Double) {
        if (showRequested) {
            // The SDK takes whole seconds; the fraction is truncated toward zero, e.g. 12.9
            // becomes 12.
            BLCore.sharedManager().updateAdTime(positionSec.toInt())
        }
    }

    override fun hide(notifyHost: Boolean) {
        // A hide with no requested show never reaches the SDK. notifyHost is not used by this
        // renderer.
        if (!showRequested) return
        showRequested = false
        BLCore.sharedManager().hideAd()
    }

    override fun isShowing(): Boolean = showRequested

    /**
     * Produces JSON shaped like
     * {"apiFramework":"brightline","companion":{"url":…,"trackingEvents":{"impression":[…],"acceptInvitation":[…]}}}.
     * Key order is not fixed because the maps are HashMaps.
     */
    private fun buildAdDefinition(creative: InteractiveAdCreative): String {
        val definition = hashMapOf(
            "apiFramework" to API_FRAMEWORK,
            "companion" to hashMapOf(
                "url" to creative.url,
                "trackingEvents" to hashMapOf(
                    "impression" to ArrayList(creative.impressionUrls),
                    "acceptInvitation" to ArrayList(creative.acceptInvitationUrls),
                ),
            ),
        )
        return BLUtil.sharedManager().convertObjectToJson(definition)
    }

    // Receives SDK events for the process; lifecycle events clear the show state of the active renderer.
    private object EventListener : BLCoreEventListener {
        override fun BLInitialize(libVersion: String) {}

        override fun BLInitializeFailed(libVersion: String, message: String) {
            LogInstrumentation.e(TAG, "BLInitializeFailed, version $libVersion, $message")
            // Reset so the next `init()` re-runs `initFramework` instead of no-opping.
            frameworkInitialized = false
        }

        override fun BLManifestUnavailable() {
            LogInstrumentation.e(TAG, "BLManifestUnavailable")
        }

        override fun BLManfiestRequested() {}

        override fun BLManifestLoaded() {}

        override fun BLAdLoaded() {}

        override fun BLAdUnavailable() {
            LogInstrumentation.e(TAG, "BLAdUnavailable")
            // Only the most recently initialised renderer is cleared; other instances keep their
            // flag.
            activeRenderer?.showRequested = false
        }

        override fun BLAdRequested() {}

        override fun BLWebViewError(error: String) {
            LogInstrumentation.e(TAG, "BLWebViewError, $error")
        }

        override fun BLAdDestroyed() {
            activeRenderer?.showRequested = false
        }

        override fun BLMicrositeDidOpen() {}

        override fun BLMicrositeDidClose() {}

        override fun BLOverlayDidOpen() {}

        override fun BLOverlayDidClose() {}

        override fun BLSelectorCompleted() {}

        override fun BLSelectorOpen() {}

        override fun BLRaiseEvent(conversionLink: String) {}
        override fun BLPlayerSpotFirstQuartile() {}
        override fun BLPlayerSpotMidPointQuartile() {}
        override fun BLPlayerSpotThirdQuartile() {}
        override fun BLPlayerSpotCompleteQuartile() {}
    }

    companion object {
        /** Marker for the [InteractiveAdRenderer.supports] callback. */
        const val API_FRAMEWORK = "brightline"

        private const val TAG = "BrightlineInteractiveAdRenderer"

        private const val CONFIG_URL_BASE = "https://services.brightline.tv/api/v2/config/"
        private const val ANALYTICS_URL = "https://events.brightline.tv/track"

        // Debug config id.
        @Suppress("UNUSED")
        private const val DEBUG_CONFIG_ID = "1018"
        @Suppress("UNUSED")
        private const val DEBUG = false

        // Guards a one-time SDK initialisation process-wide; reset when init reports failure
        // (see BLInitializeFailed).
        @Volatile
        private var frameworkInitialized = false

        // The most recently initialised instance; the event listener clears its show state.
        @Volatile
        private var activeRenderer: BrightlineInteractiveAdRenderer? = null
    }
}
