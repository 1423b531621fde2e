package com.alletec.doris.chromecast.auth.messenger.message

/** The cast message channels the app talks on. */
enum class MessageNamespace(val rawValue: String) {
    AUTH("urn:x-cast:dice-auth")
}
