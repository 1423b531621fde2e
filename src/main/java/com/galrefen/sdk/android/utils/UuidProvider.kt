package com.galrefen.sdk.android.utils

import java.util.UUID

/**
 * The playback session id: each resolved source generates a new one (sent with its Mux
 * properties), and heartbeats carry the latest.
 */
object UuidProvider {

    @Volatile
    var uuid: String = UUID.randomUUID().toString()
        private set

    fun generateUuid(): String = UUID.randomUUID().toString().also { uuid = it }
}
