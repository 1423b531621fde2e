package com.alletec.doris.ext.interactive.infillion

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import com.alletec.doris.common.ad.AdGlobalSettings
import com.alletec.doris.common.ad.interactive.InteractiveAdCreative
import com.alletec.doris.common.ad.interactive.InteractiveAdHost
import com.alletec.doris.common.ad.interactive.InteractiveAdRenderer
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import com.truex.adrenderer.TruexAdEvent
import com.truex.adrenderer.TruexAdRenderer
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * [InteractiveAdRenderer] for Infillion spots, backed by the true[X] ad renderer SDK.
 *
 * Handles creatives with `apiFramework` `truex` or `idvx`, whose companion URL carries the
 * base64-encoded JSON ad parameters after `base64,`.
 *
 * A new [TruexAdRenderer] is created for every shown spot and dropped on [teardown].
 *
 * [isTakeover] is `true`: the host is told via [InteractiveAdHost.onInteractiveAdStarted] when the
 * spot starts and via [InteractiveAdHost.onInteractiveAdFinished] (with whether credit was earned
 * through `AD_FREE_POD`) when it ends.
 */
class InfillionInteractiveAdRenderer : InteractiveAdRenderer {

    private var appContext: Context? = null
    private var adContainer: WeakReference<ViewGroup>? = null

    // Set via [setHost]; the renderer reports start and finish of each spot to it.
    private var host: InteractiveAdHost? = null
    /**
     * Terminal SDK events are posted here so the session state is only changed on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var renderer: TruexAdRenderer? = null

    // True between [show] starting a spot and the next [teardown].
    @Volatile
    private var showing: Boolean = false

    // Set when `AD_FREE_POD` fires for the current show; reported to the host via
    // [InteractiveAdHost.onInteractiveAdFinished]. Cleared at the start of each show and at teardown.
    @Volatile
    private var creditEarned: Boolean = false

    override fun supports(apiFramework: String): Boolean = API_FRAMEWORKS.any { it.equals(apiFramework, ignoreCase = true) }

    override fun init(context: Context, adContainer: ViewGroup, adGlobalSettings: AdGlobalSettings?) {
        // Keep the application Context so the TruexAdRenderer does not retain an activity.
        appContext = context.applicationContext
        this.adContainer = WeakReference(adContainer)
    }

    override fun setHost(host: InteractiveAdHost) {
        this.host = host
    }

    override fun show(creative: InteractiveAdCreative) {
        val container = adContainer?.get()
        if (container == null) {
            LogInstrumentation.e(TAG, "ignore show, no ad container")
            return
        }
        val appContext = appContext
        if (appContext == null) {
            LogInstrumentation.e(TAG, "ignore show, not initialised")
            return
        }
        if (host == null) {
            LogInstrumentation.e(TAG, "ignore show, no host set")
            return
        }

        // A decode failure returns before any state changes, so a spot already showing keeps
        // running and the host hears nothing.
        val params = decodeAdParams(creative.url) ?: return

        // Tear down a previous session before re-showing on the same renderer.
        if (showing) {
            LogInstrumentation.e(TAG, "show: called on renderer=$this while already showing — tearing down before re-show")
            // The previous session ends without onInteractiveAdFinished; the host gets a second
            // start for the new spot instead.
            teardown()
        }
        creditEarned = false
        showing = true

        // Started is sent before the SDK renderer exists; the catch below pairs it with a finish
        // without credit if init or start throws.
        host?.onInteractiveAdStarted()

        // One TruexAdRenderer per spot; terminal events end the spot through onTerminal.
        val r = TruexAdRenderer(appContext)
        r.addEventListener(TruexAdEvent.OPT_OUT) { _, _ -> onTerminalFrom(r, TruexAdEvent.OPT_OUT) }
        r.addEventListener(TruexAdEvent.USER_CANCEL) { _, _ -> onTerminalFrom(r, TruexAdEvent.USER_CANCEL) }
        r.addEventListener(TruexAdEvent.USER_CANCEL_STREAM) { _, _ -> onTerminalFrom(r, TruexAdEvent.USER_CANCEL_STREAM) }
        // Credit earned mid-engagement — record it; it is reported when the spot ends.
        r.addEventListener(TruexAdEvent.AD_FREE_POD) { _, _ -> runOnMain { if (renderer === r) creditEarned = true } }
        r.addEventListener(TruexAdEvent.AD_COMPLETED) { _, _ -> onTerminalFrom(r, TruexAdEvent.AD_COMPLETED) }
        r.addEventListener(TruexAdEvent.NO_ADS_AVAILABLE) { _, _ -> onTerminalFrom(r, TruexAdEvent.NO_ADS_AVAILABLE) }
        r.addEventListener(TruexAdEvent.AD_ERROR) { _, data ->
            LogInstrumentation.e(TAG, "AD_ERROR, data=$data")
            onTerminalFrom(r, TruexAdEvent.AD_ERROR)
        }
        // Assigned before init and start, so teardown in the catch can stop a renderer that failed
        // partway.
        renderer = r

        try {
            r.init(params)

            r.start(container)
        } catch (e: Exception) {
            // Tear down and report the spot as finished without credit.
            LogInstrumentation.e(TAG, "TruexAdRenderer init/start failed", e)
            teardown()
            host?.onInteractiveAdFinished(false)
        }
    }

    /** Decodes the base64 JSON after `base64,` in the companion resource into the SDK's ad parameters;
     *  returns null if it can't be decoded.
     */
    private fun decodeAdParams(resource: String): JSONObject? {
        return try {
            // With no `base64,` marker the whole string is decoded. For example, "…;base64,XYZ"
            // yields "XYZ".
            val b64 = resource.substringAfterLast("base64,")
            // Bad base64 or bad JSON throws, and the catch turns either into null.
            val decoded = Base64.decode(b64, Base64.DEFAULT)
            JSONObject(String(decoded, Charsets.UTF_8))
        } catch (e: Exception) {
            LogInstrumentation.e(TAG, "failed to decode true[X] ad params", e)
            null
        }
    }

    /** Forwards a terminal event on the main thread only if [source] is still the current SDK renderer. */
    private fun onTerminalFrom(source: TruexAdRenderer, event: TruexAdEvent) = runOnMain {
        if (renderer === source) onTerminal(event)
    }

    /**
     * A terminal SDK event arrived (completion, opt-out, no-ad, error, or a user cancel). On the main
     * thread and only while [showing], tear down and report to the [host] whether credit was earned,
     * so several terminal events for one session only finish it once.
     */
    private fun onTerminal(event: TruexAdEvent) = runOnMain {
        if (!showing) return@runOnMain
        // Read before teardown, because teardown resets creditEarned to false.
        val credit = creditEarned
        teardown()
        host?.onInteractiveAdFinished(credit)
    }

    override fun hide(notifyHost: Boolean) {
        if (!showing) {
            return // nothing up — a redundant hide must not re-notify the host
        }
        val credit = creditEarned
        teardown()
        // With notifyHost false the spot is torn down silently and the credit is discarded.
        if (notifyHost) {
            host?.onInteractiveAdFinished(credit)
        }
    }

    override fun isTakeover(): Boolean = true

    override fun isShowing(): Boolean = showing

    // Forward the activity lifecycle to the current SDK renderer, if any.
    override fun onActivityPaused() {
        renderer?.pause()
    }
    override fun onActivityResumed() {
        renderer?.resume()
    }

    override fun updateAdTime(positionSec: Double) {}

    /**
     * Clears the current session's state, stops the SDK renderer and drops it.
     */
    private fun teardown() {
        // Cleared first, so a terminal event raised on the main thread while stop runs hits the
        // showing guard and does not finish the spot twice.
        showing = false
        creditEarned = false
        renderer?.stop()
        renderer = null
    }

    /** Runs [action] immediately when already on the main thread; otherwise posts it to the main Handler.
     */
    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs inline, so the caller sees the teardown finished on
        // return.
        if (Looper.myLooper() == Looper.getMainLooper()) action() else mainHandler.post { action() }
    }

    private companion object {
        const val TAG = "Infillion"

        // Infillion creatives are tagged with either `truex` or `idvx`; route both to this renderer.
        val API_FRAMEWORKS = listOf("truex", "idvx")
    }
}
