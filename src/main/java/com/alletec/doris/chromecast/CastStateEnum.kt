package com.alletec.doris.chromecast

/** The cast framework's state, plus PLAYING once the receiver plays the content. */
enum class CastState {
    NO_DEVICES_AVAILABLE,
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED,
    PLAYING;

    companion object {
        /** From the cast framework's CastState int (1 no devices, 2 not connected, 3 connecting, 4 connected). */
        @JvmStatic
        fun from(state: Int): CastState = when (state) {
            com.google.android.gms.cast.framework.CastState.NO_DEVICES_AVAILABLE -> NO_DEVICES_AVAILABLE
            com.google.android.gms.cast.framework.CastState.CONNECTING -> CONNECTING
            com.google.android.gms.cast.framework.CastState.CONNECTED -> CONNECTED
            else -> NOT_CONNECTED
        }
    }
}
