package com.alletec.doris.ui.view.plugin.chromecast

import android.content.Context
import com.alletec.doris.chromecast.CastState
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastStateListener

/**
 * Reads and follows the cast framework's state. Where the framework can't start (no Play
 * services), there are no devices and listeners are never called.
 */
class ViewCastStateObserver(context: Context) : IViewCastStateObserver {

    private val castContext: CastContext? = try {
        CastContext.getSharedInstance(context.applicationContext)
    } catch (e: Exception) {
        null
    }

    override fun getCurrentState(context: Context): CastState =
        castContext?.let { CastState.from(it.castState) } ?: CastState.NO_DEVICES_AVAILABLE

    override fun addCastStateListener(listener: CastStateListener) {
        castContext?.addCastStateListener(listener)
    }

    override fun removeCastStateListener(listener: CastStateListener) {
        castContext?.removeCastStateListener(listener)
    }
}
