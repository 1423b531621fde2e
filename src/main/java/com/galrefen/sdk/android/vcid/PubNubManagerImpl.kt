/*
 * Asks authManager for a token, then builds a PubNub client that subscribes to the channel and
 * hands each of its messages to the callback. The subscribed flag, set by subscribe and cleared by
 * unsubscribe and release, makes a token that arrives after either of them build nothing. Each new
 * client replaces and destroys the one before it; unsubscribe keeps the client, while release
 * destroys it.
 */
package com.galrefen.sdk.android.vcid

import com.alletec.doris.sdk.playback.AuthManager
import com.google.gson.JsonElement
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.UserId
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import java.util.UUID

/**
 * Subscribes to [channel] with the realm's subscribe key, authorised by the user's auth token
 * (PubNub access manager). Each manager is one PubNub user.
 */
class PubNubManagerImpl(
    private val subscribeKey: String,
    private val channel: String,
    private val authManager: AuthManager,
) : PubNubManager {

    /**
     * Made once, so every client this manager builds is the same PubNub user.
     */
    private val userId = UserId(UUID.randomUUID().toString())
    private var pubNub: PubNub? = null
    private var subscribed = false

    override fun subscribe(onMessage: (JsonElement) -> Unit) {
        subscribed = true
        authManager.getAuthToken { authToken ->
            if (!subscribed) return@getAuthToken
            val configuration = PNConfiguration(userId).setSubscribeKey(subscribeKey)
            authToken?.let { configuration.setAuthKey(it) }
            val client = PubNub(configuration)
            client.addListener(object : SubscribeCallback.BaseSubscribeCallback() {
                override fun status(pubnub: PubNub, pnStatus: PNStatus) {}

                override fun message(pubnub: PubNub, pnMessageResult: PNMessageResult) {
                    if (pnMessageResult.channel == channel) onMessage(pnMessageResult.message)
                }
            })
            client.subscribe().channels(listOf(channel)).execute()
            // The previous client is destroyed only after the new one has subscribed.
            pubNub?.destroy()
            pubNub = client
        }
    }

    override fun unsubscribe() {
        subscribed = false
        pubNub?.unsubscribeAll()
    }

    override fun release() {
        subscribed = false
        pubNub?.destroy()
        pubNub = null
    }
}
