/*
 * Serializes the JSON message to text and sends it on the cast session under the namespace's raw
 * string.
 */
package com.alletec.doris.chromecast.auth.messenger.handler.base

import com.alletec.doris.chromecast.auth.messenger.message.MessageNamespace
import com.google.android.gms.cast.framework.CastSession
import org.json.JSONObject

internal suspend fun CastSession.sendCastMessage(namespace: MessageNamespace, message: JSONObject) {
    sendMessage(namespace.rawValue, message.toString())
}
