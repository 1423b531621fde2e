package com.galrefen.sdk.android.vcid

import com.google.gson.JsonElement

/** A subscription to one PubNub channel: its messages, until unsubscribed or released. */
interface PubNubManager {
    fun subscribe(onMessage: (JsonElement) -> Unit)
    fun unsubscribe()
    fun release()
}
