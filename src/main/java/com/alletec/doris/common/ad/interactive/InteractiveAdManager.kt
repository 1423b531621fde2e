package com.alletec.doris.common.ad.interactive

import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.alletec.doris.common.ad.AdGlobalSettings
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * Shared dispatcher for interactive ads. It does not host the ad itself but fans the
 * caller's lifecycle/time calls out to the enabled [InteractiveAdRenderer]s and routes
 * [show] to whichever renderer [InteractiveAdRenderer.supports] the creative's `apiFramework`.
 * One renderer is active at a time; the active one is the implicit target of [updateAdTime]
 * and [hide].
 *
 * @param renderers the full set of renderers; [init] may narrow this to the enabled ones.
 */
class InteractiveAdManager(private val renderers: List<InteractiveAdRenderer>) {
    /**
     * runOnMain posts here, so renderer calls always run on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The renderer currently owning the ad surface, or `null` when idle. */
    @Volatile
    private var active: InteractiveAdRenderer? = null

    /** Renderers that may take part in this session. Defaults to the full `renderers`
     *  list until [init] narrows it; [show] never picks a renderer outside this set. */
    @Volatile
    private var enabledRenderers: List<InteractiveAdRenderer> = renderers

    /**
     * Initialize the dispatcher for one session.
     *
     * @param adContainer        parent container for all renderer creative views.
     * @param enabledRenderers   renderer instances enabled for this session. With an empty
     *                           list [show] will no-op every creative.
     * @param adGlobalSettings   ad settings passed on to each renderer.
     */
    @JvmOverloads
    fun init(
        adContainer: ViewGroup,
        enabledRenderers: List<InteractiveAdRenderer> = renderers,
        adGlobalSettings: AdGlobalSettings? = null,
    ) {
        // Tear down any renderer left on screen from a prior session before re-wiring.
        hide()
        // hide() finishes before this point only when init is called on the main thread. From
        // another thread it is just posted and runs after the renderers are re-initialized.
        this.enabledRenderers = enabledRenderers
        for (renderer in enabledRenderers) {
            renderer.init(adContainer.context, adContainer, adGlobalSettings)
        }
    }

    /**
     * Wire the host into every renderer. This is independent of the `enabledRenderers` passed
     * to [init].
     */
    fun setHost(host: InteractiveAdHost) {
        // This loops over the full renderers list, not enabledRenderers, so renderers left out by
        // init still receive the host.
        for (renderer in renderers) {
            renderer.setHost(host)
        }
    }

    /**
     * @return true when some enabled renderer can handle `apiFramework`.
     */
    fun isSupported(apiFramework: String?): Boolean {
        return rendererFor(apiFramework) != null
    }

    /**
     * Route [creative] to the renderer that supports its `apiFramework`, making it the
     * active renderer. Runs on the main thread. If another renderer is already active it
     * is hidden first so only one renderer owns the ad surface at a time. No-op (logged) when
     * no enabled renderer supports the creative's `apiFramework`.
     */
    fun show(creative: InteractiveAdCreative) = runOnMain {
        val target = rendererFor(creative.apiFramework)
        if (target == null) {
            LogInstrumentation.e(TAG, "no interactive renderer for apiFramework=${creative.apiFramework}")
            return@runOnMain
        }
        val previous = active
        // This is an identity check. A second creative for the same renderer goes straight to
        // show. Only a different renderer is hidden first, and the host is not notified.
        if (previous != null && previous !== target) {
            LogInstrumentation.e(TAG, "show: switching active renderer from $previous to $target without an intervening hide()")
            previous.hide(false)
        }
        active = target
        target.show(creative)
    }

    /**
     * Forward the main-player position (in seconds) to the active renderer. No-op when no
     * renderer is active. Safe to call off the main thread; the dispatch hops to the main thread.
     */
    fun updateAdTime(positionSec: Double) {
        // The early check avoids posting while idle. active is read again inside the posted block
        // because hide may clear it before the post runs.
        if (active == null) return
        runOnMain { active?.updateAdTime(positionSec) }
    }

    /**
     * Dismiss the active renderer and clear it. `notifyHost` is forwarded to
     * [InteractiveAdRenderer.hide]. Safe from any thread.
     */
    @JvmOverloads
    fun hide(notifyHost: Boolean = false) = runOnMain {
        // active is cleared before the renderer is hidden, so isShowing and updateAdTime already
        // treat the dispatcher as idle while hide runs.
        val toHide = active
        active = null
        toHide?.hide(notifyHost)
    }

    /** Whether the active renderer still has interactive ad UI on screen. */
    val isShowing: Boolean
        get() = active?.isShowing() == true

    /**
     * Whether the active renderer is showing a full-surface takeover creative
     * (see [InteractiveAdRenderer.isTakeover]). `false` whenever no creative is showing.
     */
    val isTakeoverActive: Boolean
        get() = active?.let { it.isShowing() && it.isTakeover() } ?: false

    /** App went to background — forwarded to the active renderer. */
    fun onActivityPaused() = runOnMain { active?.onActivityPaused() }

    /** App returned to foreground — forwarded to the active renderer. */
    fun onActivityResumed() = runOnMain { active?.onActivityResumed() }

    private fun rendererFor(apiFramework: String?): InteractiveAdRenderer? {
        // A null apiFramework never matches, so isSupported(null) is false.
        if (apiFramework == null) return null
        // The first match wins. When several enabled renderers support the same apiFramework, list
        // order decides which one renders.
        return enabledRenderers.firstOrNull { it.supports(apiFramework) }
    }

    private fun runOnMain(action: () -> Unit) {
        // On the main thread the action runs at once, so show and hide take effect before
        // returning. Otherwise it is queued and runs later, in post order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    private companion object {
        val TAG: String = InteractiveAdManager::class.java.simpleName
    }
}
