package com.alletec.doris.chromecast.auth.messenger.handler.base

import com.google.android.gms.cast.framework.CastSession

/** Listens to a message channel of a cast session. */
interface CastMessageListener {
    fun startListening(castSession: CastSession?)
    fun stopListening(castSession: CastSession?)
}
