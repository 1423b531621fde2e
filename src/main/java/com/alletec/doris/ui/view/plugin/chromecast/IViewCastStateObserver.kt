/*
 * Declares a cast-state source whose defaults report no available devices and ignore listener
 * registration.
 */
package com.alletec.doris.ui.view.plugin.chromecast

import android.content.Context
import com.alletec.doris.chromecast.CastState
import com.google.android.gms.cast.framework.CastStateListener

/**
 * Observer interface for the cast state.
 */
interface IViewCastStateObserver {
    fun getCurrentState(context: Context): CastState = CastState.NO_DEVICES_AVAILABLE

    fun addCastStateListener(listener: CastStateListener) {}

    fun removeCastStateListener(listener: CastStateListener) {}

    companion object {
        /**
         * Overrides nothing, so every call gets those defaults; JvmField exposes it as a Java
         * static field.
         */
        @JvmField
        val EMPTY: IViewCastStateObserver = object : IViewCastStateObserver {}
    }
}
