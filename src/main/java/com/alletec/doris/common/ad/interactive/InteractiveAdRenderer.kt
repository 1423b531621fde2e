package com.alletec.doris.common.ad.interactive

import android.content.Context
import android.view.ViewGroup
import com.alletec.doris.common.ad.AdGlobalSettings
import com.newrelic.agent.android.instrumentation.LogInstrumentation

/**
 * A renderer for one interactive ad vendor. The caller dispatches lifecycle, time, and
 * background/foreground calls through [InteractiveAdManager], which fans them out to the
 * enabled renderers.
 */
interface InteractiveAdRenderer {

    /**
     * One-time wiring for the session; `adContainer` is the parent the renderer adds its
     * creative view(s) to.
     */
    fun init(context: Context, adContainer: ViewGroup, adGlobalSettings: AdGlobalSettings? = null)

    /**
     * Attach the host. Renderers that do not use a host ignore the call.
     */
    fun setHost(host: InteractiveAdHost) {
    }

    /**
     * @return true if this renderer can render a creative with `apiFramework`.
     */
    fun supports(apiFramework: String): Boolean

    /**
     * Render `creative`. Called on the main thread.
     */
    fun show(creative: InteractiveAdCreative)

    /**
     * Forward the main-player position (in seconds).
     */
    fun updateAdTime(positionSec: Double)

    /**
     * Tear down the creative view(s) the renderer added. When `notifyHost` is false the host
     * is not to be notified of the close.
     */
    fun hide(notifyHost: Boolean)

    /**
     * True while the renderer has interactive ad UI on screen.
     */
    fun isShowing(): Boolean

    /**
     * Whether the creative this renderer is currently showing is a full-surface takeover of
     * the whole player rather than a partial overlay. `false` by default. The dispatcher only
     * consults it while [isShowing] holds.
     */
    fun isTakeover(): Boolean = false

    /**
     * The host app was paused (backgrounded). No-op by default.
     */
    fun onActivityPaused() {
    }

    /**
     * The host app returned to the foreground. No-op by default.
     */
    fun onActivityResumed() {
    }

    /**
     * Reflective factory for the vendor renderers; a renderer is only created when its
     * vendor SDK is on the classpath.
     */
    object Factory {
        private val TAG: String = Factory::class.java.simpleName

        /** Class name of the Brightline renderer. */
        private const val BRIGHTLINE_CLASS_NAME =
            "com.alletec.doris.ext.interactive.brightline.BrightlineInteractiveAdRenderer"

        /** Class name of the Infillion renderer. */
        private const val INFILLION_CLASS_NAME =
            "com.alletec.doris.ext.interactive.infillion.InfillionInteractiveAdRenderer"

        /** Guard class for the Brightline SDK. */
        private const val BRIGHTLINE_SDK_CLASS_NAME = "com.brightline.blsdk.BLCore.BLCore"

        /** Guard class for the Infillion (Truex) SDK. */
        private const val INFILLION_SDK_CLASS_NAME = "com.truex.adrenderer.TruexAdRenderer"

        /**
         * Reflectively create the Brightline renderer if the Brightline SDK is on the
         * classpath.
         *
         * @return a [InteractiveAdRenderer] handling Brightline interactive ads, or `null` when
         *         it cannot be created.
         */
        @JvmStatic
        fun createBrightlineRenderer(): InteractiveAdRenderer? =
            create(BRIGHTLINE_CLASS_NAME, BRIGHTLINE_SDK_CLASS_NAME)

        /**
         * Reflectively create the Infillion renderer if the Infillion (Truex) SDK is on
         * the classpath. Mirrors [createBrightlineRenderer].
         *
         * @return a [InteractiveAdRenderer] handling Infillion interactive ads, or `null` when it
         * cannot be created.
         */
        @JvmStatic
        fun createInfillionRenderer(): InteractiveAdRenderer? =
            create(INFILLION_CLASS_NAME, INFILLION_SDK_CLASS_NAME)

        /**
         * Internal helper: load `sdkClassName` as a guard, then reflectively instantiate
         * `rendererClassName`. Returns `null` on any failure.
         */
        private fun create(rendererClassName: String, sdkClassName: String): InteractiveAdRenderer? {
            // This catches Throwable, not Exception, so Errors such as NoClassDefFoundError or
            // ExceptionInInitializerError also end in a null renderer.
            return try {
                // Load the SDK class first as a guard.
                Class.forName(sdkClassName)
                // The renderer class is loaded only after the guard class loads.
                // Class.forName(name) also initializes the guard class, so SDK static initializers
                // run above, and any failure there is caught below.
                val rendererClass = Class.forName(rendererClassName)
                // asSubclass throws ClassCastException when the class does not implement
                // InteractiveAdRenderer. getDeclaredConstructor needs a no-argument constructor.
                // Either failure returns null.
                rendererClass
                    .asSubclass(InteractiveAdRenderer::class.java)
                    .getDeclaredConstructor()
                    .newInstance()
            } catch (e: Throwable) {
                LogInstrumentation.w(TAG, "Create interactive ad renderer fail: $rendererClassName")
                null
            }
        }
    }
}
